package com.alnemex.app.TransformationAndAnimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Load progress of a slider image as a circle: a faint full ring with an arc over it that grows
 * clockwise from the top with the drawable's level (0 to 10000, as Fresco sets it while loading).
 */
public class CircleProgressDrawable extends Drawable {

    private static final int MAX_LEVEL = 10000;
    private static final int SIZE_DP = 48;
    private static final int STROKE_DP = 4;

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int size;

    public CircleProgressDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (SIZE_DP * density);
        float stroke = STROKE_DP * density;

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(80, 255, 255, 255));

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring is centred in the bounds, inset by half the stroke so it is not clipped.
        float half = ringPaint.getStrokeWidth() / 2;
        float diameter = Math.min(getBounds().width(), getBounds().height()) - 2 * half;
        oval.set(getBounds().exactCenterX() - diameter / 2, getBounds().exactCenterY() - diameter / 2,
                getBounds().exactCenterX() + diameter / 2, getBounds().exactCenterY() + diameter / 2);

        canvas.drawOval(oval, ringPaint);
        canvas.drawArc(oval, -90, 360f * getLevel() / MAX_LEVEL, false, arcPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        ringPaint.setAlpha(alpha * 80 / 255);
        arcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
