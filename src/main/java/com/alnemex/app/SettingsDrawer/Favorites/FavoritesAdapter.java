/*
 * Shows a list of FavoriteItem records as rows, each with a name, a rounded image loaded by Glide
 * and a navigation arrow drawn with an icon font. Each getView call inflates a new row and fills
 * one shared ViewHolder, so the holder only points at the row built most recently. A tap on a row
 * and a long press on its image are passed to the hosting FavoritesActivity, found by casting the
 * context, so both do nothing when the adapter runs under another context.
 */
package com.alnemex.app.SettingsDrawer.Favorites;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.HandlersAndHelpers.GradientHelper;
import com.alnemex.app.R;
import com.alnemex.app.TransformationAndAnimation.RoundedCornersTransformation;

import java.util.List;

/**
 * Adapter for favorites list activity - display items to list
 */
public class FavoritesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The icon font is loaded from assets once here and applied to the arrow of every row, instead
     * of being read again for each row.
     */
    final Typeface typeface;

    List<FavoriteItem> records;
    private ViewHolder viewHolder;

    /**
     * favorites adapter constructor
     * @param records favorite items to display
     */
    public FavoritesAdapter(Context c, List<FavoriteItem> records) {
        mContext = c;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        this.records = records;
    }
    @Override
    public int getCount() {
        return records.size();
    }
    @Override
    public Object getItem(int position) {
        return records.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    @Override
    public View getView (final int position, View view, ViewGroup parent) {

        // One holder is created on first use and then reused for all rows; its fields are
        // overwritten on every call.
        if(viewHolder == null){
            viewHolder = new ViewHolder();
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view passed in is replaced by a fresh inflation, so each call builds a new
        // row.
        view = inflater.inflate(R.layout.favorites_item, parent, false);

        viewHolder.navButton = view.findViewById(R.id.navigationArrow);
        viewHolder.navButton.setTypeface(typeface);
        viewHolder.navButton.setText(R.string.navRight);
        GradientHelper.setGradient(mContext, viewHolder.navButton);

        viewHolder.exhibitionName = view.findViewById(R.id.museumNameRecord);
        viewHolder.exhibitionName.setText(records.get(position).getName());

        viewHolder.progressBar = view.findViewById(R.id.progress);
        // Copied into a final local because the listener below must hide this row's bar, while the
        // shared holder field is replaced when the next row is built.
        final ProgressBar progressBar = viewHolder.progressBar;

        viewHolder.favImage = view.findViewById(R.id.museumLogo);

        Glide.with(mContext)
            .load(records.get(position).getImageUrl())
            .listener(
                new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        progressBar.setVisibility(View.GONE);

                        // Returning false lets Glide go on to show the error drawable set below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        progressBar.setVisibility(View.GONE);

                        // Returning false leaves Glide to put the drawable into the image view
                        // itself.
                        return false;
                    }
                })
                .error(R.drawable.no_image_box)
                .bitmapTransform(new FitCenter(mContext), new RoundedCornersTransformation(mContext, 20, 2))
                .into(viewHolder.favImage);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is read from records at click time, using the position captured when
                // the row was built.
                if(mContext instanceof FavoritesActivity) {
                    ((FavoritesActivity) mContext).goToActivity(records.get(position).getExhibitionID(), records.get(position).getArtID());
                }
            }
        });

        viewHolder.favImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mContext instanceof FavoritesActivity) {
                    ((FavoritesActivity) mContext).enlargePhoto(records.get(position).getImageUrl(),v);
                }
                // Returning true consumes the long press.
                return true;
            }
        });

        return view;
    }

    /**
     * View holder design pattern
     */
    public class ViewHolder {

        /**
         * Custom navigation button <br>
         * we get it from font manager <i>"fontawesome-webfont.ttf"</i>
         */
        private TextView navButton;

        /**
         * Name of favorite item
         */
        private RobotoRegularTextView exhibitionName;

        /**
         * Image of favorite item
         */
        private ImageView favImage;

        /**
         * Progress bar will be display while downloading the image
         */
        private ProgressBar progressBar;
    }
}
