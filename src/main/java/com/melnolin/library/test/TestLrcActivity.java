/*
 * Shows a full-screen yellow layout, then requests lyrics for one fixed id from
 * MelnoLinApiService. When the response holds parsed data, it logs every sentence and every tag of
 * the Lyric, then posts updateViewRunnable on mHandler to start a clock that advances
 * mCurrentPlayTime. A failed request is only logged.
 */
package com.melnolin.library.test;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;

import com.melnolin.library.lrc.Lyric;
import com.melnolin.library.lrc.Sentence;
import com.melnolin.library.melnolin.io.MelnoLinLrcHandler;
import com.melnolin.library.melnolin.io.model.MelnoLinLrcData;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;

import java.util.Map;

public class TestLrcActivity extends FragmentActivity {
	private static final String TAG = "TestLrcActivity";

	/**
	 * UpdateViewRunnable reads this handler and the runnable field directly and re-posts through
	 * them, so both must stay package-visible and non-null.
	 */
	Handler mHandler = new Handler();
	/**
	 * Milliseconds per tick, used both as the amount added to mCurrentPlayTime and as the re-post
	 * delay; with 50, ten ticks give 500.
	 */
	long UPDATE_VIEW_TIME = 50;
	
	/**
	 * Simulated play position in milliseconds, starting at 0 and only ever increased by the tick
	 * runnable.
	 */
	long mCurrentPlayTime = 0;
	UpdateViewRunnable updateViewRunnable = new UpdateViewRunnable(this);
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout mainLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setBackgroundColor(Color.YELLOW);
		setContentView(mainLayout);
		
		MelnoLinApiService.getInstance().getLrc("382949", new MelnoLinLrcHandler(){


			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, "error:" + error.toString());
			}

			@Override
			public void onSuccess(MelnoLinLrcData lrc) {
				if (lrc.hasParsedLrcData()){
					Lyric parsedLyric = lrc.mParsedLyric;

					// An exception anywhere in the walk below skips the post at the end, so the
					// clock never starts.
					try{
						
						for(String content : parsedLyric.findAllContents()){
						}
						
						for (Sentence item : parsedLyric.findAllSentences(-1, -1)) {
							Log.v(TAG, item.toString());
						}
						for (Map.Entry<String, String> item : parsedLyric.getTags().entrySet()) {
							Log.v(TAG, "key:" + item.getKey() + ",value:" + item.getValue());
						}
						if (lrc.hasParsedLrcData()){
							// Each run re-posts itself, so a second post here would start a second
							// chain and double the clock's speed.
							TestLrcActivity.this.mHandler.post(TestLrcActivity.this.updateViewRunnable);
						}
					} catch (Exception e) {
						Log.v("TestLrcActivity", e.toString());
					}
				}

			}
			
		});
	}

}
