package com.alnemex.app.TransformationAndAnimation;

/**
 * One point of an AnimatorPath: where the path goes (mX, mY) and how it gets there from the
 * previous point, by a jump or a cubic Bézier curve through two control points.
 */
public class PathPoint {

    public static final int MOVE = 0;
    public static final int CURVE = 1;

    public float mX, mY;

    /**
     * Control points of a CURVE; unused by a MOVE.
     */
    public float mControl0X, mControl0Y;
    public float mControl1X, mControl1Y;

    public int mOperation;

    private PathPoint(int operation, float x, float y) {
        mOperation = operation;
        mX = x;
        mY = y;
    }

    private PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mControl0X = c0X;
        mControl0Y = c0Y;
        mControl1X = c1X;
        mControl1Y = c1Y;
        mX = x;
        mY = y;
        mOperation = CURVE;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, x, y);
    }

    public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
    }
}
