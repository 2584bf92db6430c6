/*
 * Sizes parts of the main screen at start-up. onCreate inflates the layout and initializes the
 * screen and adapter helpers. It then sets the title bar's height, and one shared width for three
 * relative layouts, from pixel values that UIAdapter supplies. The helper setup runs before both
 * sizing steps, which read UIAdapter. setContentView runs first so the findViewById lookups can
 * find the views.
 */
package com.melnolin.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnolin.library.utils.ScreenUtil;
import com.melnolin.library.utils.UIAdapter;

public class MainActivity extends Activity {
	private final static String TAG = MainActivity.class.getSimpleName();
	private LinearLayout linearLayout;
	
	private void initRelativeLayouts(){
		UIAdapter uiAdapter = UIAdapter.getInstance();
		int relativeLayoutWidth = uiAdapter
				.getWidgetPxValue(2);
		
		// set relativeLayout1 width
		RelativeLayout layout1 = (RelativeLayout) findViewById(R$id.relativeLayout1);
		// Changes the existing params object in place; since this runs from onCreate, before the
		// first layout pass, the new width is used when the view is first measured.
		LayoutParams lp1 = layout1.getLayoutParams();
		lp1.width = relativeLayoutWidth;
		
		// set relativeLayout2 width
		RelativeLayout layout2 = (RelativeLayout) findViewById(R$id.relativeLayout2);
		LayoutParams lp2 = layout2.getLayoutParams();
		lp2.width = relativeLayoutWidth;
		
		// set relativeLayout3 width
		RelativeLayout layout3 = (RelativeLayout) findViewById(R$id.relativeLayout3);
		LayoutParams lp3 = layout3.getLayoutParams();
		lp3.width = relativeLayoutWidth;
	}
	
	private void initTitle(){
		linearLayout = (LinearLayout) findViewById(R$id.linearLayout);
		UIAdapter uiAdapter = UIAdapter.getInstance();
		int linearLayoutHeight = uiAdapter
				.getWidgetPxValue(1);

		LayoutParams lp = linearLayout.getLayoutParams();
		lp.height = linearLayoutHeight;
		linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
			}
		});
	}
	
	/**
	 * setting up util, UIAdapter etc.
	 */
	private void stupUtil(){
		ScreenUtil.getInstance().initialScreenInfo(this);
		UIAdapter.getInstance().initAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initTitle and initRelativeLayouts; without it their findViewById calls
		// return null and getLayoutParams throws.
		setContentView(R$layout.activity_main);
		
		// setup UIAdapter etc.
		stupUtil();
		
		initTitle();
		
		initRelativeLayouts();
	}

}
