/*
 * Drives an AccordionAdapter subclass over a three-row AccordionListView and checks three
 * behaviours. The list reads accordionOffset from the layout attributes. A collapsed row's content
 * is hidden and gets minus that offset as its bottom margin. Only one row opens at a time. Rows
 * records every expand and collapse callback in calls and keeps the open position in expanded,
 * which the adapter reads back through getExpandedPosition. No real animation runs: the test ends
 * each one by calling onAnimationEnd itself.
 */
package com.melnolin.framework.ui.xlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows open a content part one at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccordionTest {

    private final List<String> calls = new ArrayList<String>();

    class Rows extends AccordionAdapter {
        /**
         * Position of the open row, -1 when none; only the expand and collapse callbacks change
         * it, so rows rebuilt by getView show the same state.
         */
        int expanded = -1;

        Rows(Activity activity, AccordionListView list) {
            super(activity, list);
        }

        public int getCount() {
            return 3;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is a 40-pixel header over a 30-pixel content view carrying the
         * accordion_content id, which is the id the test later looks up.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(getContext()), new LinearLayout.LayoutParams(-1, 40));
            View content = new View(getContext());
            content.setId(R.id.accordion_content);
            row.addView(content, new LinearLayout.LayoutParams(-1, 30));
            // Every row starts collapsed because expanded is -1 until a callback runs.
            setExpanded(position == expanded, row);
            return row;
        }

        public int getExpandedPosition() {
            return expanded;
        }

        public void onItemExpanded(View item, int position) {
            calls.add("open " + position);
            expanded = position;
        }

        public void onItemCollapsed(View item, int position) {
            calls.add("close " + position);
            expanded = -1;
        }
    }

    @Test
    public void rowsOpenOneAtATimeWithTheOffsetFromTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The offset is given in px, so getAccordionOffset returns 30 whatever the screen density.
        AccordionListView list = new AccordionListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.accordionOffset, "30px").build());
        assertEquals(30, list.getAccordionOffset());
        Rows rows = new Rows(activity, list);
        list.setAdapter(rows);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // Idling the main looper runs the pending layout, so the list has made its child rows
        // before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();

        View content = list.getChildAt(2).findViewById(R.id.accordion_content);
        assertEquals(View.GONE, content.getVisibility());
        // The collapsed margin is minus the offset: 30 from the layout gives -30.
        assertEquals(-30, ((LinearLayout.LayoutParams) content.getLayoutParams()).bottomMargin);

        // Trace: opening 1 starts an animation, so the toggle of 2 just after it is dropped; once
        // the animation ends, toggling 2 closes 1 and opens 2; after the next end, toggling 2
        // closes it.
        rows.toggleItem(1);
        rows.toggleItem(2); // ignored while the first one animates
        // null is passed because no animation object exists here; ending the animation by hand is
        // what lets the next toggle through.
        rows.onAnimationEnd(null);
        rows.toggleItem(2);
        rows.onAnimationEnd(null);
        rows.toggleItem(2);
        assertEquals("[open 1, close 1, open 2, close 2]", calls.toString());
    }
}
