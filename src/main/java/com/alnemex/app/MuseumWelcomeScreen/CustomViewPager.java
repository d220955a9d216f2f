package com.alnemex.app.MuseumWelcomeScreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swipeable pager of the museum screen whose height follows the page shown, so the tabs of
 * different lengths each take only the room they need.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the page child at the given position at the pager's width with no height limit
     * and sets the pager's height to that child's.
     */
    public void reMeasureCurrentPage(int position) {
        View child = getChildAt(position);
        if (child == null) {
            return;
        }
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = child.getMeasuredHeight();
        setLayoutParams(params);
        requestLayout();
    }
}
