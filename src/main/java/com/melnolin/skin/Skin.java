/*
 * Holds one skin's metadata and the name-keyed maps that SkinResourceHelper reads from the current
 * skin. In drawables and colors, each array's index 0 is the normal value and index 1 is the
 * pressed or checked one.
 */
package com.melnolin.skin;

import java.util.HashMap;

public class Skin {

	public enum SkinType{
		NONE,
		SYSTEM_SKIN,
		NET_SKIN
	}
	public String name;
	public String author;
	public String path;
	public int version;
	public int skinId;
	
	public SkinType type;
	
	public HashMap < String, String[] > drawables;
	public HashMap < String, String[] > colors;
	public HashMap < String, String > strings;
	public HashMap < String, TextStype > textStyles;
	
	//兼容旧皮肤特有属性
	public String titleColor = "";
	public String textColor = "";  //文字颜色
	public String listColor = ""; //列表分割线颜色
	public String backgroundColor = "";  //背景颜色
	public String buttonColor = "";  //按钮字体颜色
	public String iconColor = "";//图标颜色
	static public class TextStype{
		public String fontFamily = "SANS_SERIF";
		public int fontSize = 10;
		public String fontColor = "#FFFFFF";
	}
}
