package com.alnemex.app.TransformationAndAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * A path for an ObjectAnimator to follow, kept as its points in order. The points are animated
 * with PathEvaluator, which interpolates each segment the way its end point was added.
 */
public class AnimatorPath {

    private List<PathPoint> mPoints = new ArrayList<>();

    /**
     * Jumps to (x, y) without drawing a segment.
     */
    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    /**
     * A cubic Bézier curve from the previous point to (x, y) through the two control points.
     */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public List<PathPoint> getPoints() {
        return mPoints;
    }
}
