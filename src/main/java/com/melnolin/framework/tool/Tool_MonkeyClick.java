/*
 * Singleton that hands item clicks to an ItemClickListener and, when enabled, throttles rapid
 * repeats. The first click of a burst is delivered at once, as is any click more than timeout ms
 * after the previous one, which also ends the burst. A closer click stores its arguments in
 * fields, cancels any pending timer and schedules a delayed delivery that the handler performs
 * with whatever the fields hold by then.
 */
package com.melnolin.framework.tool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.melnolin.framework.core.ItemClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class Tool_MonkeyClick {
  public  static final String TAG = Tool_MonkeyClick.class.getSimpleName();
  static  Tool_MonkeyClick instance = new Tool_MonkeyClick ();
  int baseDelay  = 200;//毫秒
  int clickCount = 0;
  long lastClickTime = 0;
  long currentTime= 0;
  int timeout = 300;
  Timer timer = new Timer();
  private  boolean enabled = false;

  private Tool_MonkeyClick() {
  }

  public static Tool_MonkeyClick getInstance(){
	  return instance;
  }

	int position;
	String text;
	String extra;
	ItemClickListener listener;
	AdapterView<?> parent ;
	View clickedView;
	int viewId;

	/**
	 * Forwards the click to the listener; when enabled, clicks that follow
	 * each other within the timeout are delayed and only the last one is delivered.
	 */
	public void onClick(final int  position,final String text,final String extra,
                 final AdapterView<?> parent, final View clickedView, final int viewId, ItemClickListener listener){
		if(!enabled){
			listener.onItemAction(position, text, extra, parent, clickedView, viewId);
			return ;
		}
		if(clickCount==0){
			clickCount++;
			listener.onItemAction(position, text, extra, parent, clickedView, viewId);
			lastClickTime = System.currentTimeMillis();
		}else{
			currentTime = System.currentTimeMillis();
			// remembered for the delayed click
			this.position = position;
			this.text = text;
			this.extra = extra;
			this.listener = listener;
			this.parent = parent;
			this.clickedView = clickedView;
			this.viewId = viewId;
			TimerTask onClickClickTask    = new TimerTask(){    	   
			        @Override
			        public void run() {                
			        	handler.sendEmptyMessage(0);  
			        }
			};
			// Example: last click at 1000 ms, this one at 1400 ms; 400 exceeds 300, so it goes out
			// now and the count resets.
			if(currentTime - lastClickTime >timeout){
				listener.onItemAction(position, text, extra, parent, clickedView, viewId);
				clickCount = 0;
			}else{
				LogUtil.info(TAG,"timeout"+position);
				clickCount++;
				// After the first click the count is 1, so every delayed click ends up at 2 and
				// waits 2 × 200 = 400 ms.
				if(clickCount>2)
					clickCount=2;
				// A cancelled Timer cannot be reused, hence the new one; cancelling drops the
				// earlier pending delivery.
				timer.cancel();
				timer =   new Timer(); 
				timer.schedule(onClickClickTask, baseDelay*clickCount);
			}
			lastClickTime = currentTime;
		}
		
	}
	 Handler handler = new Handler(){
	    	
		@Override
		public void handleMessage(Message message){
    		listener.onItemAction(position, text, extra, parent, clickedView, viewId);
		}
	};
	
}
