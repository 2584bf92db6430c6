/*
 * Draws a slide-to-unlock arrow at dragX over a thumb child and sends MSG_FINISH when the arrow is
 * released near the right edge. A touch down inside the thumb's adjusted hit rect hides the thumb,
 * and moves then redraw the arrow at the finger. A release past width minus the arrow width
 * vibrates and notifies resultHandler. A release right of the thumb animates the arrow back 18 px
 * every 20 ms before reset, while one left of it resets at once. setResultHandler must be called
 * before any release reaches handleRelease.
 */
package com.melnolin.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnolin.R;

public class LockScreenView extends RelativeLayout {
	
	ImageView thumb = null;
	
	private ImageView thumbImage = null;
	
	int sliderState = 0;;
	/**
	 * Arrow x position. The value 1000 means at rest; reset sets it, and drawSlider exempts it
	 * from the right-edge clamp.
	 */
	int dragX = 1000;
	Bitmap arrowBitmap = null;
	
	private Context context = null;
	
	private Handler resultHandler = null;

	/**
	 * For example, with dragX at 300, the thumb's right edge at 100 and an arrow 40 px wide, it
	 * steps 282, 264 and so on. Nine steps reach 138, where the gap to 100 is within 40, and reset
	 * runs.
	 */
	Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			dragX = dragX - 18;
			invalidate();
			
			boolean min = Math.abs(dragX - thumb.getRight()) <= arrowBitmap.getWidth();
			if(!min){
				slideHandler.postDelayed(slideRunnable, 20);
			}else{
				reset();
			}
		}
		
	};
	
	/**
	 * Used only to schedule slideRunnable; it handles no messages.
	 */
	Handler slideHandler = new Handler(){
		public void handleMessage(Message msg) {
			
		};
	};
	
	public LockScreenView(Context context) {
		super(context);
		this.context = context;
		loadBitmap();
	}

	public LockScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadBitmap();
	}

	public LockScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadBitmap();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * thumb and thumbImage exist only after inflation. Drawing, hit testing and reset all use
	 * them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		thumb = (ImageView) this.findViewById(R.id.thumb_image_view_thumb);
		thumbImage = (ImageView) this.findViewById(R.id.thumb_image);
	}

	private void drawSlider(Canvas canvas) {
		int x = dragX;
		int y = thumb.getTop();

		// For example, with a width of 720 and an arrow 40 px wide, x 700 is clamped to 678.
		if (x > getWidth() - arrowBitmap.getWidth() && x != 1000) {
			x = getWidth() - arrowBitmap.getWidth() - 2;
		}
		if (x < 0) {
			x = 5;
		}
		canvas.drawBitmap(arrowBitmap, x, y, null);
	}
	
	private boolean hitTestThumb(MotionEvent event) {
		boolean hit = false;
		Rect bound = new Rect();
		thumb.getHitRect(bound);
		
		// The top and left move in by 5, the bottom moves out by 5 and the right moves out by 10.
		bound.bottom = bound.bottom + 5;
		bound.right = bound.right + 10;
		bound.top = bound.top + 5;
		bound.left = bound.left + 5;
		hit = bound.contains((int) event.getX(), (int) event.getY());
		
		// A miss resets the view and returns false from ACTION_DOWN, so the rest of that gesture
		// is not delivered to this view.
		if(hit){
			thumb.setVisibility(View.INVISIBLE);
		}else{
			reset();
		}
		return hit;
	}
	
	/**
	 * Decoded once per view. drawSlider, handleRelease and slideRunnable all read its width.
	 */
	private void loadBitmap() {
		if (arrowBitmap == null) {
			arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zd_lockscreen_arrow);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSlider(canvas);
	}

	private void handleRelease(MotionEvent event) {
		int x = (int) event.getX();
		// With a width of 720 and an arrow 40 px wide, only a release beyond x 680 unlocks.
		boolean release = x > getWidth() - arrowBitmap.getWidth();
		if(release){
			vibrate2();
			resultHandler.obtainMessage(LockScreenActivity.MSG_FINISH).sendToTarget();
			// Stops any slide-back animation still queued from an earlier release.
			this.slideHandler.removeCallbacks(slideRunnable);
		}else{
			dragX = x;
			// 回滚
			if(x - thumb.getRight() >= 0){
				this.slideHandler.postDelayed(slideRunnable, 20);
			}else {
				this.reset();
			}
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		
		// 绑定源坐标
		int x = (int) event.getX();
			
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragX = x;
			handled = hitTestThumb(event);
			break;
		case MotionEvent.ACTION_UP:
			handleRelease(event);
			break;
		case MotionEvent.ACTION_MOVE:
			dragX = x;
			invalidate();
			break;
		default:
			// Other actions, such as cancel, go to RelativeLayout's default handling.
			handled = super.onTouchEvent(event);
			break;
		}
		return handled;
	}
	
    private void vibrate2() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
    
    /**
     * Puts the arrow back to its rest value, shows the thumb again and resets its image.
     */
    public void reset(){
    	dragX = 1000;
		thumb.setVisibility(View.VISIBLE);
		thumbImage.setImageResource(R.drawable.zd_lockscreen_btn_default);
		invalidate();
    }

	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}
    
}
