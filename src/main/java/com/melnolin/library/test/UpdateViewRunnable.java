/*
 * Advances TestLrcActivity's mCurrentPlayTime by UPDATE_VIEW_TIME each run, then re-posts itself
 * after that delay, with no stop condition.
 */
package com.melnolin.library.test;

class UpdateViewRunnable implements Runnable {

	final TestLrcActivity activity;
	
	
	UpdateViewRunnable(TestLrcActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.mCurrentPlayTime += this.activity.UPDATE_VIEW_TIME;
		this.activity.mHandler.postDelayed(this.activity.updateViewRunnable, this.activity.UPDATE_VIEW_TIME);
	}

}
