package com.melnolin.vc;

/**
 * Static and shared by every view. updateTextSizes overwrites the sizes, spacing and lineHeight.
 */
public class VCPlayLyricPage$MyLyricPreference {
	// 对齐方式：0 左对齐，1 居中，2 右对齐
	public static int alignment = 1;

	// 字体
	public static int textSize = 18; // 字体大小
	static int highlightTextSize = 19; // 字体大小（高亮行）
	// 滚动
	public static boolean karaokeMode = true; // 卡拉OK效果
	// 配色方案（轮廓颜色为 -1 时不绘制轮廓）
	public static int normalColor = -789517; // 文字填充颜色（普通）
	public static int normalOutlineColor = -1; // 文字轮廓颜色（普通）
	// 特殊颜色（高亮行）
	public static int highlightColor = -16068101; // 字体填充颜色（高亮线）
	public static int highlightOutlineColor = -1; // 字体轮廓颜色（高亮线条）
	// 字体配色方案
	public static int dimColor = -789517; // 字体填充颜色（暗行）
	public static int dimOutlineColor = -1; // 字体外框颜色（暗行）

	static int lineSpacing = 18; // 行间距
	/**
	 * Computed once at class load. Afterwards only updateTextSizes keeps it in step with
	 * lineSpacing.
	 */
	static int lineHeight = VCPlayLyricPage$MyLyricPreference.lineSpacing + VCPlayLyricPage$MyLyricPreference.textSize; // 行高

	// 边距
	static int marginLeft = 40; // 左侧边距
	static int marginRight = 40; // 右边距

	static boolean forceWordMode = false;
	
	public VCPlayLyricPage$MyLyricPreference() {
	}
}
