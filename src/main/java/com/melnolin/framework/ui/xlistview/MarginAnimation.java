/*
 * Slides a view's LinearLayout bottom margin between 0 and minus its height to open or close
 * accordion content. The constructor captures the start margin and forces the view visible so it
 * is drawn while moving. applyTransformation interpolates the margin each frame; at the end it
 * snaps to the target and hides the view if the view was visible when the animation was built.
 */
package com.melnolin.framework.ui.xlistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class MarginAnimation extends Animation {

    private View target;
    private LinearLayout.LayoutParams layoutParams;
    private int startMargin;
    private int endMargin;
    private boolean wasVisible = false;
    private boolean finished = false;

    public MarginAnimation(View target, int duration) {
        setDuration(duration);
        this.target = target;
        layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        wasVisible = target.getVisibility() == View.VISIBLE;
        startMargin = layoutParams.bottomMargin;
        // A zero start collapses to minus the current height, and any other start opens to 0:
        // height 120 with margin 0 ends at -120.
        endMargin = (startMargin == 0 ? (0 - target.getHeight()) : 0);
        target.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            layoutParams.bottomMargin = startMargin
                    + (int) ((endMargin - startMargin) * interpolatedTime);
            target.requestLayout();
        } else if (!finished) {
            layoutParams.bottomMargin = endMargin;
            target.requestLayout();
            if (wasVisible)
                target.setVisibility(View.GONE);
            finished = true;
        }
    }

}
