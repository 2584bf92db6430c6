/*
 * Gives an AutoCompleteTextView that shows suggestions whatever the length of the input:
 * enoughToFilter always says yes, and gaining focus filters the current text and opens the
 * drop-down.
 */
package com.melnolin.custom.component;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class InstantAutoComplete extends AutoCompleteTextView
{

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context)
    {
        super(context);
    }

    @Override
    public boolean enoughToFilter()
    {
        return true;
    }

    /**
     * Kept here, clamped to zero or more, and never passed to the superclass, so it does not
     * affect filtering.
     */
    private int threshold;

    @Override
    public int getThreshold()
    {
        return threshold;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused)
        {
            Editable currentText = getText();
            if (currentText != null)
            {
                // Filtering with the current text, even when it is empty, fills the list before
                // the drop-down opens.
                performFiltering(currentText, 0);
                showDropDown();
            }
        }
    }

    @Override
    public void setThreshold(int threshold)
    {
        this.threshold = threshold < 0 ? 0 : threshold;
    }
}
