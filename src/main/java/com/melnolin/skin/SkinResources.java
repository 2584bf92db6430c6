/*
 * Static lookups that try the current skin first and fall back to the app's own resource of the
 * same name. getDrawable and getDrawableOrSkin read the skin's colors map as color drawables.
 * getSkinDrawable and getDrawableFromSkin read its drawables map as image files, and getColor
 * reads single colors. All of them go through the SkinResourceHelper singleton, and while
 * skinDisabled is true the skin step is skipped.
 */
package com.melnolin.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class SkinResources {

	private static boolean skinDisabled = false;
	
	public static Drawable getDrawable(Context context,String drawableName){
		return getDrawableOrSkin(context, drawableName, false);
	}
	
	public static Drawable getDrawableOrSkin(Context context, String drawableName, boolean bCheck){
		// A null context gives null without any lookup.
		if (context != null) {
			if (!skinDisabled) {
				// The skin entry comes from the colors map, so the result is a ColorDrawable or a
				// state list of them.
				Drawable drawable = loadStateDrawable(context, drawableName, bCheck);
				if(drawable != null){
					return drawable;
				}
			}
			try {
				Resources r = context.getResources();
				if (r != null) {
					return r.getDrawable(r.getIdentifier(drawableName, "drawable", context.getPackageName()));
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public static int getColor(Context context, String colorName) {
		if (context != null) {
			if (!skinDisabled) {
				int color = loadSkinColor(context, colorName);
				// Color.WHITE is 0xFFFFFFFF, which equals -1 and is also what a missing skin color
				// gives. Only a missing one falls through to the app resource.
				Skin skin = SkinManager.getInstance().getCurrentSkin();
				if(color != -1 || (skin != null && skin.colors != null && skin.colors.containsKey(colorName))){
					return color;
				}
			}
			Resources r = context.getResources();
			if (r != null) {
				return r.getColor(r.getIdentifier(colorName, "color",
						context.getPackageName()));
			}
		}
		// With a null context the result is -1, the same int as Color.WHITE.
		return -1;
	}
	
	public static Drawable getSkinDrawable(Context context, String drawableName, boolean bCheck){
		if (context != null) {
			if (!skinDisabled) {
				// Here the skin entry comes from the drawables map and is loaded as image files.
				Drawable drawable = loadSkinDrawable(context, drawableName, bCheck);
				if(drawable != null){
					return drawable;
				}
			}
			try {
				Resources r = context.getResources();
				if (r != null) {
					return r.getDrawable(r.getIdentifier(drawableName, "drawable", context.getPackageName()));
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	//直接按名字获取皮肤drawable
	public static Drawable getDrawableFromSkin(Context context, String drawableName){
		return getSkinDrawable(context, drawableName, false);
	}
	private static Drawable loadStateDrawable(Context context, String drawableName, boolean bCheck){
		Drawable mDrawable = null;
		mDrawable = SkinResourceHelper.getInstance().getStateDrawable(context, drawableName, bCheck);
		return mDrawable;
	}
	private static int loadSkinColor(Context context, String name){
		return SkinResourceHelper.getInstance().getColor(context, name);
	}
	private static Drawable loadSkinDrawable(Context context, String drawableName, boolean bCheck){
		Drawable mDrawable = null;
		mDrawable = SkinResourceHelper.getInstance().getDrawable(context, drawableName, bCheck);
		return mDrawable;
	}
}
