/*
 * Moves a marker's anchor from high above its point down to its base and reposts itself on the
 * given handler until the bounce curve ends. start must come from the SystemClock.uptimeMillis
 * clock so that elapsed time is measured correctly.
 */
package com.alnemex.app.MainScreen.MainActivityMapHandler;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.Marker;

/**
 * Bounces a marker on a map by animating its anchor.
 */
public class BounceMarkerAnimation implements Runnable {
    private final long start;
    private final long duration;
    private final Interpolator interpolator;
    private final Handler handler;
    private final Marker marker;

    public BounceMarkerAnimation(long start, long duration,  Marker marker, Handler handler) {

        this.start = start;
        this.duration = duration;

        interpolator = new BounceInterpolator();
        this.marker = marker;
        this.handler = handler;
    }

    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - start;
        float t = interpolator.getInterpolation((float) elapsed / duration);

        // halt falls from 1 to 0 as the curve finishes. The anchor's vertical value goes from 2.2
        // at the start to 1.0, the icon's bottom edge, once halt reaches 0.
        float halt = Math.max(1 - t, 0);
        marker.setAnchor(0.5f, 1.0f + 1.2f * halt);

        if (halt > 0.0) {
            // Post again 16ms later.
            handler.postDelayed(this, 16);
        }
    }
}
