/*
 * Stand-in for the SimpleRatingBar library's view: five stars, filled up to the rating set with
 * setRating (a part-filled star for a fraction), empty ones in grey.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SimpleRatingBar extends View {

    private static final int STARS = 5;
    private static final int FILL = 0xFFFFB300;
    private static final int EMPTY = 0xFFD6D6D6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    /**
     * Only View reads attrs here, so the library's own srb_ attributes take no effect. The stub
     * also handles no touch, while the real bar lets the user change the rating unless it is set
     * as an indicator.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(20 * density);
        int gap = Math.round(4 * density);
        setMeasuredDimension(
                resolveSize(getPaddingLeft() + getPaddingRight() + STARS * size + (STARS - 1) * gap, widthMeasureSpec),
                resolveSize(getPaddingTop() + getPaddingBottom() + size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 4 * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), (width - (STARS - 1) * gap) / STARS);
        if (size <= 0) return;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            float top = getPaddingTop();
            starPath(left, top, size);
            paint.setColor(EMPTY);
            canvas.drawPath(star, paint);
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * filled, top + size);
                paint.setColor(FILL);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void starPath(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI * point / 5 - Math.PI / 2;
            float radius = point % 2 == 0 ? size / 2 : size / 5;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (point == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }
}
