package com.alnemex.app.FontsTextViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView set in Font Awesome, read from assets/fonts/fontawesome-webfont.ttf, so its text
 * shows the icon glyphs.
 */
public class FontAwesomeTextView extends TextView {

    /**
     * Loaded once and shared by every instance.
     */
    private static Typeface typeface;

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        }
        setTypeface(typeface);
    }
}
