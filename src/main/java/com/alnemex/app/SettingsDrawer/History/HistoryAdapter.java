/*
 * Shows History records as rows with the visit time, the museum name, the museum logo loaded by
 * Glide and an icon-font arrow. Each row reads the Museum attached to its record, which
 * HistoryActivity sets before it creates this adapter with the same list. getView inflates a new
 * row on every call and fills one shared ViewHolder, and a row tap or logo long press is passed to
 * the hosting HistoryActivity when the context is one. getDate turns the record's creation_date,
 * counted in seconds, into the text shown.
 */
package com.alnemex.app.SettingsDrawer.History;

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
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.History;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.HandlersAndHelpers.GradientHelper;
import com.alnemex.app.R;
import com.alnemex.app.TransformationAndAnimation.RoundedCornersTransformation;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for activity history - display items to list
 */
public class HistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The icon font is read from assets once and applied to the arrow of each row.
     */
    final Typeface typeface;
    List<History> historyList;
    private ViewHolder viewHolder;
    private ORMDatabaseHelper databaseHelper = null;

    /**
     * Adapter constructor
     * @param c context
     * @param historyList input history object list
     */
    public HistoryAdapter(Context c, List<History> historyList) {
        mContext = c;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        this.historyList = historyList;
    }
    @Override
    public int getCount() {
        return historyList.size();
    }
    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Convert creation date of history object to readable format
     * @param timeStamp input time stamp
     * @return readable date
     */
    private String getDate(long timeStamp){
        try{
            // The pattern letter kk counts hours 1 to 24, so a time at midnight shows as 24:00; it
            // is followed by three spaces and day/month/year in the device's default time zone.
            DateFormat sdf = new SimpleDateFormat("kk:mm   dd/MM/yyyy");
            // The stamp is in seconds and Date takes milliseconds, so 1000 seconds becomes
            // 1,000,000 ms.
            Date netDate = (new Date(timeStamp*1000));
            return sdf.format(netDate);
        } catch(Exception ex){
            // Any formatting failure shows "xx" in place of the date instead of breaking the row.
            return "xx";
        }
    }

    @Override
    public View getView (final int position, View view, ViewGroup parent) {

        // Created once and reused; each getView call overwrites its fields with the new row's
        // views.
        if(viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        // Read from the record that HistoryActivity filled when its museum load finished, from the
        // server or the local database; the name, logo and listeners below all use it.
        final Museum museum = historyList.get(position).getMuseum();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view passed in is not reused; a new row is inflated every time.
        view = inflater.inflate(R.layout.history_item, parent, false);

        viewHolder.date = view.findViewById(R.id.date);
        viewHolder.date.setText(getDate(historyList.get(position).getCreation_date()));

        viewHolder.navButton = view.findViewById(R.id.navigationArrow);
        viewHolder.navButton.setTypeface(typeface);
        viewHolder.navButton.setText(R.string.navRight);
        GradientHelper.setGradient(mContext, viewHolder.navButton);

        viewHolder.museumName = view.findViewById(R.id.museumNameRecord);
        viewHolder.museumName.setText(museum.getMuseum_name());

        viewHolder.museumImage = view.findViewById(R.id.museumLogo);

        viewHolder.progressBar = view.findViewById(R.id.progress);
        // A final local, so the Glide listener hides this row's bar even after the shared holder
        // points at a later row.
        final ProgressBar progressBar = viewHolder.progressBar;

        Glide.with(mContext)
        .load(museum.getLogo())
        .listener(
                new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target,
                                               boolean isFirstResource) {

                        progressBar.setVisibility(View.GONE);

                        // Returning false lets Glide continue and show the no_image_box error
                        // drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                                   String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {

                        progressBar.setVisibility(View.GONE);

                        // Returning false leaves Glide to set the loaded logo into the image view.
                        return false;
                    }
                })
                .error(R.drawable.no_image_box)
                .bitmapTransform(new FitCenter(mContext), new RoundedCornersTransformation(mContext, 20, 2))
                .into(viewHolder.museumImage);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The museum captured for this row goes to HistoryActivity, which opens its
                // welcome screen with its active exhibitions.
                if(mContext instanceof HistoryActivity) {
                    ((HistoryActivity) mContext).goToMuseum(museum);
                }
            }
        });

        viewHolder.museumImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty logo string skips zooming, since there is no image to enlarge.
                if(museum.getLogo().length() != 0) {
                    if (mContext instanceof HistoryActivity) {
                        ((HistoryActivity) mContext).enlargePhoto(museum.getLogo(),v);
                    }
                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        return view;
    }

    /**
     * Returns the database helper
     */
    public ORMDatabaseHelper getHelper() {
        // Obtains the ORMLite helper through OpenHelperManager on first use and caches it for
        // later calls.
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(mContext, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * View holder design pattern
     */
    private class ViewHolder {

        /**
         * Creation date of history record
         */
        private TextView date;

        /**
         * Custom navigation button <br>
         * we get it from font manager <i>"fontawesome-webfont.ttf"</i>
         */
        private TextView navButton;

        /**
         * Name of museum connected with history record
         */
        private TextView museumName;

        /**
         * Image of history item
         */
        private ImageView museumImage;

        /**
         * Progress bar will be display while downloading the image
         */
        private ProgressBar progressBar;
    }
}
