package com.alnemex.app.FontsTextViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView set in Roboto Medium, read from assets/fonts/Roboto-Medium.ttf.
 */
public class RobotoTextView extends TextView {

    /**
     * Loaded once and shared by every instance.
     */
    private static Typeface typeface;

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        setTypeface(typeface);
    }
}
