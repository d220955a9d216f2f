package com.alnemex.app.TransformationAndAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Zooms a pressed view into a large image filling the container: the large ImageView (already
 * given its image by the caller) grows from the pressed view's bounds to the container's, and the
 * pressed view is hidden meanwhile. enlargeExit, or a tap on the large image, zooms back.
 */
public class ZoomActivity {

    private View thumbView;
    private ImageView expandedImageView;
    private AnimatorSet currentAnimator;
    private int animationDuration;

    /**
     * Start bounds relative to the container, already widened or heightened to the final aspect
     * ratio, and the scale that makes the full-size image fit them.
     */
    private Rect startBounds = new Rect();
    private float startScale;

    private boolean zoomed = false;

    public ZoomActivity(Activity activity, View thumbView, ImageView expandedImageView, View container) {
        this.thumbView = thumbView;
        this.expandedImageView = expandedImageView;
        animationDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        enlargeEnter(container);
    }

    public boolean isZoomed() {
        return zoomed;
    }

    private void enlargeEnter(View container) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // Both rectangles are made relative to the container, where the large image is laid out.
        thumbView.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // The start bounds take the final aspect ratio so the image is not stretched: the
        // narrower side is extended evenly on both ends.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            int deltaWidth = (int) ((startWidth - startBounds.width()) / 2);
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            int deltaHeight = (int) ((startHeight - startBounds.height()) / 2);
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);
        // Scaling from the top-left corner keeps X and Y the image's top-left position.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;
        zoomed = true;

        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enlargeExit();
            }
        });
    }

    /**
     * Zooms the large image back into the pressed view's bounds, then hides it and shows the
     * pressed view again.
     */
    public void enlargeExit() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        zoomed = false;

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishExit();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishExit();
            }
        });
        set.start();
        currentAnimator = set;
    }

    private void finishExit() {
        thumbView.setAlpha(1f);
        expandedImageView.setVisibility(View.GONE);
        currentAnimator = null;
    }
}
