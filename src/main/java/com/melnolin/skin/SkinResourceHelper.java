/*
 * Resolves entries of the current SkinManager skin into Android colors and drawables. getColor
 * parses a single color string. getDrawable loads image files from the skin directory, while
 * getStateDrawable builds color drawables from the colors map. Both pair a normal entry with a
 * pressed one into a StateListDrawable, through loadStateDrawable or createColorStateDrawable.
 * Each public method first stores its Context in the shared singleton field, which loadDrawable
 * then uses for Resources and screen density.
 */
package com.melnolin.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;

public class SkinResourceHelper {
	private static String TAG = SkinResourceHelper.class.getSimpleName();
	private static SkinResourceHelper instance;
	private Context context = null;
	private SkinResourceHelper(){}
	/** 
     * 得到一个 ResourceHelper 的单例实例。 
     *  
     * @return 单例 ResourceHelper 
     */  
    public synchronized static SkinResourceHelper getInstance() {  
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (instance == null) {  
        	instance = new SkinResourceHelper();  
        }
        return instance;  
    }
	public int getColor(Context context,String key){
		// Always leaves this.context equal to the argument; loadDrawable reads this field, not its
		// own parameter, for resources and density.
		if(this.context == null || this.context != context){
			this.context = context;
		}
		Skin mSkin = SkinManager.getInstance().getCurrentSkin();
		// White is returned when there is no skin, no colors map or no entry. An unparsable string
		// makes Color.parseColor throw IllegalArgumentException to the caller.
		int color = Color.WHITE;
		if(mSkin != null && mSkin.colors != null){
			String[] strs = mSkin.colors.get(key);
			if(strs != null){
				color = Color.parseColor(strs[0]);
			}
		}
		return color;
	}
	
	public Drawable getDrawable(Context context,String key, boolean bCheck){
		if(this.context == null || this.context != context){
			this.context = context;
		}
		Skin mSkin = SkinManager.getInstance().getCurrentSkin();
		if(mSkin != null && mSkin.drawables != null){
			String[] strs = mSkin.drawables.get(key);
			if(strs != null){
				// The entry needs at least two elements, normal then pressed; a shorter array
				// throws ArrayIndexOutOfBoundsException.
				String defautDraw = strs[0];
				String pressDraw = strs[1];
				Drawable drawable = loadStateDrawable(context,
						SkinManager.getInstance().getSkinPath(), defautDraw, pressDraw, bCheck);
				return drawable;
			}
		}
		return null;
	}
	public Drawable getStateDrawable(Context context,String key, boolean bCheck){
		if(this.context == null || this.context != context){
			this.context = context;
		}
		Skin mSkin = SkinManager.getInstance().getCurrentSkin();
		if(mSkin != null && mSkin.colors != null){
			String[] strs = mSkin.colors.get(key);
			if(strs != null){
				String defautDraw = strs[0];
				String pressDraw = strs[1];
				// Same flow as getDrawable, but the two entries are color strings from the colors
				// map and become ColorDrawables.
				Drawable drawable = createColorStateDrawable(context, defautDraw,
						pressDraw, bCheck);
				return drawable;
			}
			
		}
		return null;
	}

	/**
	 * 加载drawable
	 */
	private Drawable loadDrawable(Context context, String dir, String path) {
		if (!TextUtils.isEmpty(path)) {
			// The leading separator is dropped so the join below does not double it.
			if (path.startsWith(File.separator)) {
				path = path.substring(1, path.length());
			}
			Resources r = null;
			File f = new File(dir + File.separator + path);
			if (f.exists()) {
				// Source .9.png files still carry their marker border, so they go through
				// NinePatchUtils, which crops it and builds the chunk.
				if (path.endsWith(".9.png")) { // 9.png的图片
					try {
						Bitmap bmp = NinePatchUtils.decodeNinePatchFile(f
								.getAbsolutePath());
						Rect paddingRect = new Rect();
						NinePatchUtils.readPadding(bmp.getNinePatchChunk(),
								paddingRect);
						// Padding is scaled and rounded half up: 3 px at a paddingScale of 1.5
						// gives 4.5 + 0.5, which truncates to 5.
						paddingRect.left = (int) (paddingRect.left * SkinManager.paddingScale + 0.5f);
						paddingRect.right = (int) (paddingRect.right * SkinManager.paddingScale + 0.5f);
						paddingRect.top = (int) (paddingRect.top * SkinManager.paddingScale + 0.5f);
						paddingRect.bottom = (int) (paddingRect.bottom * SkinManager.paddingScale + 0.5f);

						if (this.context != null) {
							Resources mResources = this.context.getResources();
							return new NinePatchDrawable(mResources, bmp,
									bmp.getNinePatchChunk(), paddingRect, null);
						} else {
							return new NinePatchDrawable(bmp,
									bmp.getNinePatchChunk(), paddingRect, null);
						}
					} catch (Exception e) {
						// Any decode or reflection failure gives null, not a plain bitmap.
						e.printStackTrace();
					}
					return null;
				}

				Bitmap bmp = null;
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// inDensity is 160 dpi (DENSITY_DEFAULT) times skinDensity, and
					// inTargetDensity is the screen's densityDpi, so BitmapFactory scales by their
					// ratio. E.g. skinDensity 2 on a 480 dpi screen maps 320 to 480, a 1.5x
					// enlargement.
					opts.inDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * SkinManager.skinDensity);
					opts.inTargetDensity = this.context.getResources()
							.getDisplayMetrics().densityDpi;
					bmp = BitmapFactory.decodeFile(dir + File.separator + path,
							opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					bmp = null;
					// On out-of-memory the load asks for a collection and then gives up with null.
					System.gc();
				}
				if (bmp == null) {
					return null;
				}
				
				// A PNG that already holds a compiled nine-patch chunk is wrapped as a nine-patch;
				// any other bitmap becomes a plain BitmapDrawable.
				if (NinePatch.isNinePatchChunk(bmp.getNinePatchChunk())) {
					if (this.context != null) {
						Resources mResources = this.context.getResources();
						return new NinePatchDrawable(mResources, new NinePatch(
								bmp, bmp.getNinePatchChunk(), null));
					} else {
						return new NinePatchDrawable(new NinePatch(bmp,
								bmp.getNinePatchChunk(), null));
					}
				}

				
				if (this.context != null) {
					Resources mResources = this.context.getResources();
					return new BitmapDrawable(mResources, bmp);
				} else {
					return new BitmapDrawable(bmp);
				}
			} else {
				// With no skin file, this falls back to the app's own drawable of the same base
				// name.
				if(context == null){
					return null;
				}
				r = context.getResources();

				if (r != null) {// 尝试拿系统的
					// The name is everything before the first dot, so btn_bg.9.png and btn_bg.png
					// both map to btn_bg. A path with no dot makes substring throw
					// StringIndexOutOfBoundsException.
					String drawableName = path.substring(0,
							path.indexOf("."));
					return r.getDrawable(r.getIdentifier(drawableName,
							"drawable", context.getPackageName()));
				}
			}

		}
		return null;
	}

	private Drawable loadStateDrawable(Context context, String dir,
			String defautDraw, String pressDraw, boolean bCheck) {
		// Returns null when the normal image is empty or fails to load, without trying the pressed
		// one. A missing or failed pressed image leaves just the normal drawable.
		if (!TextUtils.isEmpty(defautDraw)) {
			Drawable defDrawable = loadDrawable(context, dir, defautDraw);
			Drawable pressedDrawable = null;

			if (defDrawable != null && !TextUtils.isEmpty(pressDraw)) {
				pressedDrawable = loadDrawable(context, dir, pressDraw);
				if (pressedDrawable != null) {
					// bCheck selects the checked state list instead of the pressed one.
					if (bCheck) {
						return createCheckedStateListDrawable(context,
								defDrawable, pressedDrawable);
					} else {
						return createStateListDrawable(context, defDrawable,
								pressedDrawable);
					}
				}

				return defDrawable;
			}

			if (defDrawable != null) {
				return defDrawable;
			}
		}
		return null;
	}
	
	private Drawable createColorStateDrawable(Context context,
			String defautDraw, String pressDraw, boolean bCheck) {
		Drawable stateListDrawable = null;
		if (!TextUtils.isEmpty(defautDraw)) {
			// Uses the same fallback rules as loadStateDrawable, with colors parsed by
			// createColorDrawable.
			Drawable drawable = createColorDrawable(defautDraw);
			Drawable pressedDrawable = null;

			if (drawable != null && !TextUtils.isEmpty(pressDraw)) {
				pressedDrawable = createColorDrawable(pressDraw);
				if (pressedDrawable != null) {
					if (bCheck) {
						stateListDrawable = createCheckedStateListDrawable(
								context, drawable, pressedDrawable);
					} else {
						stateListDrawable = createStateListDrawable(context,
								drawable, pressedDrawable);
					}
				}
			}
			if (stateListDrawable == null) {
				stateListDrawable = drawable;
			}
		}
		return stateListDrawable;
	}
	
	private Drawable createColorDrawable(String color){
		if(!TextUtils.isEmpty(color)){
			try{
				int colorInt = Color.parseColor(color);
				ColorDrawable colorDrawable = new ColorDrawable(colorInt);
				return colorDrawable;
			}catch(Exception e){
				// An unparsable color is logged and gives null, so the caller falls back to the
				// normal drawable or to null.
				e.printStackTrace();
			}
		}
		return null;
	}

	private StateListDrawable createStateListDrawable(Context context,
			Drawable defaultDrawable, Drawable pressedDrawable) {
		return StateListDrawableHelper.createPressedStateList(defaultDrawable,
				pressedDrawable);
	}

	private StateListDrawable createCheckedStateListDrawable(Context context,
			Drawable defaultDrawable, Drawable pressedDrawable) {
		return StateListDrawableHelper.createCheckedStateList(defaultDrawable,
				pressedDrawable);
	}

	// 继承View只为使用其状态集常量
	static class StateListDrawableHelper extends View {
		StateListDrawableHelper(Context context) {
			super(context);
		}

		/**
		 * 创建一个pressed状态的StateListDrawable
		 * 
		 * @param defaultDraw
		 *            默认状态的Drawable
		 * @param pressDraw
		 *            pressed状态的Drawable
		 * @return 生成的StateListDrawable
		 */
		public static StateListDrawable createPressedStateList(
				Drawable defaultDraw, Drawable pressDraw) {
			StateListDrawable bg = new StateListDrawable();

			// StateListDrawable uses the first entry whose set matches the view's state, so the
			// specific sets come first. EMPTY_STATE_SET matches any state and must stay last as
			// the fallback. Pressed or focused views show pressDraw, and plain enabled ones show
			// defaultDraw.
			bg.addState(View.PRESSED_ENABLED_STATE_SET, pressDraw);
			bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressDraw);
			bg.addState(View.ENABLED_STATE_SET, defaultDraw);
			bg.addState(View.FOCUSED_STATE_SET, pressDraw);
			bg.addState(View.EMPTY_STATE_SET, defaultDraw);

			return bg;
		}

		public static StateListDrawable createCheckedStateList(
				Drawable defaultDraw, Drawable pressDraw) {
			StateListDrawable bg = new StateListDrawable();

			// Checked, pressed and focused each show pressDraw, with checked taking priority.
			bg.addState(new int[] { android.R.attr.state_checked }, pressDraw);
			bg.addState(new int[] { android.R.attr.state_pressed }, pressDraw);
			bg.addState(new int[] { android.R.attr.state_focused }, pressDraw);
			bg.addState(new int[] { android.R.attr.state_empty }, defaultDraw);
			// The empty set matches every state, so this final entry is the default for all other
			// states.
			bg.addState(new int[] {}, defaultDraw);

			return bg;
		}
	}
}
