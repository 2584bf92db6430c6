/*
 * Builds shape drawables for skinned progress bars and converts sizes and durations for display.
 * applySkinToLayers walks an existing LayerDrawable and replaces each background, progress and
 * secondaryProgress layer with a new shape. The colour for each shape comes from SkinResources:
 * createRectDrawable makes the background and createRoundRectDrawable makes the two fill layers.
 * The other static helpers share no state.
 */
package com.melnolin.tool;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.melnolin.skin.SkinResources;

public class DrawableUtil {
	public static int dpToPx(Context context, float dp) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
	    // 4.5 + 0.5 = 5 px.
	    return (int) (dp * metrics.density + 0.5f);
	}
	
	public static Drawable applySkinToLayers(Context context, LayerDrawable drawable, String backColor, String progressColor, String secondaryProgressColor){
		if(drawable == null) return null;
		
		int layerCount = drawable.getNumberOfLayers();
		// ids maps each role to its layer index; each replacement goes into the same slot i, so
		// every recorded index equals the source index.
		int[] ids = new int[3];//background, secondaryProgress, progress
		Drawable[] dr = new Drawable[layerCount];
		for(int i=0; i<dr.length; i++) {
			int id = drawable.getId(i);
			switch (id) {
			case android.R.id.background:
				ids[0] = i;
				dr[i] = createRectDrawable(SkinResources.getColor(context, backColor));
				break;
			case android.R.id.progress:
				ids[2] = i;
				dr[i] = createRoundRectDrawable(SkinResources.getColor(context, progressColor));
				break;
			case android.R.id.secondaryProgress:
				ids[1] = i;
				dr[i] = createRoundRectDrawable(SkinResources.getColor(context, secondaryProgressColor));
				break;
			}
			
		}
		
		// The constructor carries no layer ids, so the second loop restores them; a ProgressBar
		// looks up its background and fill layers by these ids.
		LayerDrawable newDrawable = new LayerDrawable(dr);
		for(int i=0; i<drawable.getNumberOfLayers(); i++) {
			int id = drawable.getId(i);
			switch (id) {
			case android.R.id.background:
				newDrawable.setId(ids[0], android.R.id.background);
				break;
			case android.R.id.progress:
				newDrawable.setId(ids[2], android.R.id.progress);
				break;
			case android.R.id.secondaryProgress:
				newDrawable.setId(ids[1], android.R.id.secondaryProgress);
				break;
			}
		}
		
		return newDrawable;
	}
	
	public static String formatSeconds(int seconds) {
		StringBuffer buffer = new StringBuffer("");
		
		if(seconds < 0) {
			seconds = 0;
		}
		
		int minute = seconds / 60;
		// Minutes are not capped at 59: 3725 seconds gives 62 and 5, so "62:05"; a negative input
		// prints "00:00".
		buffer.append(minute < 10 ? "0" : "").append(minute);
		buffer.append(":");
		
		int second = seconds % 60;
		buffer.append(second < 10 ? "0" : "").append(second);
		return buffer.toString();
	}
	
	public static String formatMillis(long milliSeconds) {
		return formatSeconds((int)milliSeconds / 1000);
	}
	
	public static float getScaledSize(Context context, float sp) {
		if (sp <= 0) {
			sp = 15;
		}
		// A zero or negative size falls back to 15; the result scales by density minus 0.1, so 15
		// at density 2.0 gives 15 × 1.9 = 28.5.
		return (float) ((double) sp * (context.getResources().getDisplayMetrics().density - 0.1));
	}
	
	public static Drawable createRectDrawable(int color){
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		drawable.getPaint().setColor(color);
		return drawable;
	}
	
	public static Drawable createClipRectDrawable(int color){
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		drawable.getPaint().setColor(color);
		
		// Gravity.LEFT with HORIZONTAL clipping shows the part from the left edge in proportion to
		// the drawable level, from 0 to 10000.
		ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		return clipDrawable;
	}
	
	public static Drawable createRoundRectDrawable(int color){
		// Eight values give the x and y radii of the four corners, 6 each.
		float[] outerR = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 } ;
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(color);
		
		ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		return clipDrawable;
	}
}
