/*
 * Stand-in for the FrescoImageViewer library's ImageViewer: Builder.show() opens a full-screen
 * Dialog with a swipeable ViewPager of the images (each item's toString() is its URL), loaded with
 * Glide into ImageViews, using the hierarchy builder's progress-bar image while loading and its
 * failure image on error. Closing the dialog (Back) calls the OnDismissListener.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.List;

/**
 * A full-screen dialog pager of Glide-loaded images that only shows and pages them: each image is
 * a plain ImageView with no zoom or swipe-to-dismiss gestures, unlike the library's Fresco-based
 * viewer.
 */
public class ImageViewer {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Dialog dialog;

    private ImageViewer(final Builder<?> builder) {
        dialog = new Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(builder.context);
        pager.setBackgroundColor(builder.backgroundColor);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Only the progress-bar and failure images are taken from the hierarchy builder
                // and its other settings are ignored, whereas the library applies the whole
                // hierarchy to its drawees.
                Drawable loading = builder.hierarchyBuilder == null ? null : builder.hierarchyBuilder.getProgressBarImage();
                Drawable failure = builder.hierarchyBuilder == null ? null : builder.hierarchyBuilder.getFailureImage();
                Glide.with(builder.context).load(String.valueOf(builder.images.get(position)))
                        .placeholder(loading).error(failure).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.startPosition);
        dialog.setContentView(pager);
        dialog.setOnDismissListener(d -> {
            if (builder.onDismissListener != null) builder.onDismissListener.onDismiss();
        });
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private int startPosition;
        private int backgroundColor = Color.BLACK;
        private GenericDraweeHierarchyBuilder hierarchyBuilder;
        private OnDismissListener onDismissListener;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder builder) {
            hierarchyBuilder = builder;
            return this;
        }

        public Builder<T> setOnDismissListener(OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
