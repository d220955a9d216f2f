package com.alnemex.app.SettingsDrawer.Routes;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Layout manager of the route's card list. A smooth scroll to a card, as when its marker is
 * tapped, glides there at a quarter of the default speed so the cards can be followed.
 */
public class CustomLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds to scroll one inch; the support library's default is 25.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
