package com.melnolin.framework.ui.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A ViewPager listener.
 */
public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {

}
