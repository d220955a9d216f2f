/*
 * Stand-in for the DottedProgressBar library's view: a row of dots; after startProgress the
 * highlighted dot steps along the row until stopProgress or the view leaves its window.
 */
package com.trncic.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots whose highlight moves one dot every 300 ms while running.
 */
public class DottedProgressBar extends View {

    private static final int ACTIVE = 0xFF616161;
    private static final int INACTIVE = 0xFFC8C8C8;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            active = (active + 1) % dotCount();
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };
    private int active = -1;

    /**
     * The attributes go only to View, so colours, dot size, spacing and speed stay fixed, whereas
     * the library reads these from its XML attributes.
     */
    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        removeCallbacks(step);
        active = 0;
        invalidate();
        postDelayed(step, STEP_MS);
    }

    public void stopProgress() {
        removeCallbacks(step);
        active = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopProgress();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(5 * 14 * density), widthMeasureSpec),
                resolveSize(Math.round(8 * density), heightMeasureSpec));
    }

    private float dotSize() {
        return Math.min(getHeight(), 8 * getResources().getDisplayMetrics().density);
    }

    private int dotCount() {
        float pitch = dotSize() + 6 * getResources().getDisplayMetrics().density;
        return Math.max(1, (int) ((getWidth() + pitch - dotSize()) / pitch));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = dotSize();
        float pitch = size + 6 * getResources().getDisplayMetrics().density;
        int count = dotCount();
        float left = (getWidth() - (count * pitch - (pitch - size))) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == active ? ACTIVE : INACTIVE);
            canvas.drawCircle(left + i * pitch + size / 2, getHeight() / 2f, size / 2, paint);
        }
    }
}
