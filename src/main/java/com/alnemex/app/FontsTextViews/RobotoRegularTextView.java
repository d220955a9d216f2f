/*
 * Gives a TextView the Roboto Regular typeface whether it is built in code or inflated from a
 * layout, with both constructors going through one init step.
 */
package com.alnemex.app.FontsTextViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView set in Roboto Regular, read from assets/fonts/Roboto-Regular.ttf.
 */
public class RobotoRegularTextView extends TextView {

    /**
     * Loaded once and shared by every instance.
     */
    private static Typeface typeface;

    /**
     * Used when the view is created in code, without layout attributes.
     */
    public RobotoRegularTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Used by layout inflation, which passes the XML attributes.
     */
    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Only the first instance reads the asset; later instances reuse the cached typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        setTypeface(typeface);
    }
}
