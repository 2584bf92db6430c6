/*
 * ListView holding one pixel offset, read on inflation from index 0 of the AccordionListView
 * styleable with a default of 0; AccordionAdapter uses it as the collapsed content's negative
 * margin and as extra height when testing whether an expanded row fits.
 */
package com.melnolin.framework.ui.xlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.melnolin.R;

public class AccordionListView extends ListView {

    private int accordionOffset;

    public AccordionListView(Context context) {
        super(context);
    }

    public AccordionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccordionListView);
        setAccordionOffset((int)a.getDimension(0, 0));
        a.recycle();
    }

    public int getAccordionOffset() {
        return accordionOffset;
    }

    public void setAccordionOffset(int offset) {
        accordionOffset = offset;
    }
}
