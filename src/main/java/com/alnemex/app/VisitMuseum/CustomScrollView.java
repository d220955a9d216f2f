package com.alnemex.app.VisitMuseum;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when a scroll has come to rest. startScrollerTask, called
 * when the finger lifts, checks every 100 ms whether the scroll position still changes and calls
 * onScrollStopped once it does not.
 */
public class CustomScrollView extends ScrollView {

    private static final int CHECK_DELAY = 100;

    private OnScrollStoppedListener onScrollStoppedListener;

    private int initialPosition;

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newPosition = getScrollY();
            if (initialPosition == newPosition) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                initialPosition = newPosition;
                postDelayed(scrollerTask, CHECK_DELAY);
            }
        }
    };

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    public void startScrollerTask() {
        initialPosition = getScrollY();
        postDelayed(scrollerTask, CHECK_DELAY);
    }
}
