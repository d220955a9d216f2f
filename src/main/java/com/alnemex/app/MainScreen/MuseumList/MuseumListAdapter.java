/*
 * Shows museums as list rows with name, icon, exhibition count and distance, and runs searches
 * through the hosting MainActivity. records is a private copy of the starting rows, and getCount,
 * getItem and getView all read it. A search runs SearchFilter.performFiltering, which asks
 * MainActivity to load matching museums. publishResults then passes them to addAllItems, which
 * replaces records and asks MainActivity to hide its progress indicator and rebuild the map
 * clusters. The database helper is fetched on first use and must be released through
 * releaseHelper.
 */
package com.alnemex.app.MainScreen.MuseumList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.FontsTextViews.RobotoTextView;
import com.alnemex.app.HandlersAndHelpers.GradientHelper;
import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MuseumListAdapter extends ArrayAdapter<Museum> {

    private List<Museum> records;
    private List<Museum> filterRecords;
    private ORMDatabaseHelper databaseHelper;
    private SearchFilter searchFilter;
    private MuseumListAdapter.ViewHolder viewHolder;
    private Context context;
    private Typeface typeface;

    private static final String MUSEUM_TYPE_COUNTY = "county";


    public MuseumListAdapter(Context context, int textViewResourceId,
                             List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // A copy, so records and the superclass hold separate lists; the methods that read rows
        // are overridden to use records.
        this.records = new ArrayList<>(objects);
        this.filterRecords = new ArrayList<>(objects);
        this.searchFilter = new SearchFilter();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");

    }

    public class ViewHolder {
        TextView museumIcon;
        RobotoTextView museumName;
        RobotoTextView exhibitionCounter;
        RobotoTextView exhibitionCounterText;
        TextView distance;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Museum museum = records.get(position);
        List<Exhibition> exhibitions;

        if (viewHolder == null) {
            viewHolder = new MuseumListAdapter.ViewHolder();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.museum_list_item_layout, parent, false);

        viewHolder.museumName = convertView.findViewById(R.id.museumTitle);
        viewHolder.museumName.setText(museum.getShort_name());
        viewHolder.exhibitionCounter = convertView.findViewById(R.id.NumberOfExhibitions);

        viewHolder.museumIcon = convertView.findViewById(R.id.museumIcon);

        viewHolder.museumIcon.setTypeface(typeface);
        GradientHelper.setGradient(this.getContext(), viewHolder.museumIcon);

        // Counts this museum's exhibitions: rows whose museum_id equals its source id, active, not
        // deleted and in the museum's language. This query runs for every row drawn. If it throws,
        // the row keeps its layout text and gets no click handler, but the distance is still
        // filled in.
        try {
            exhibitions = getHelper().getExhibitionDAO().queryBuilder().where()
                    .eq("museum_id", museum.getSource_id()).and()
                    .eq("active", 1).and()
                    .eq("deleted", 0).and()
                    .eq("language", museum.getLanguage())
                    .query();

            // A museum of type "county" gets the objects label instead of the exhibitions label.
            // With 3 matches, the counter shows that label followed by 3.
            if (museum.getType() != null && museum.getType().equals(MUSEUM_TYPE_COUNTY)) {
                viewHolder.exhibitionCounter.setText(context.getString(R.string.objectNumbers) + exhibitions.size());
            } else {
                viewHolder.exhibitionCounter.setText(context.getString(R.string.exhibitionNumbers) + exhibitions.size());
            }

            // A tap first lets MainActivity log the visit, then opens the welcome screen with the
            // whole Museum in the "m" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, MuseumWelcomeScreen.class);
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).goToMuseumLog(museum.getSource_id());
                    }
                    i.putExtra("m", museum);
                    context.startActivity(i);
                }
            });

            if (exhibitions.size() != 0) {
                LinearLayout layout = convertView.findViewById(R.id.ExhibitionRecord);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        viewHolder.distance = convertView.findViewById(R.id.distance);
        // getDistance() must not be null; a value of 2.5 shows as "2.5 km".
        viewHolder.distance.setText(museum.getDistance().toString() + " km");

        return convertView;
    }


    /**
     * Search results arrive here. Every row is replaced, and when MainActivity is the host, its
     * progress indicator is hidden and its map clusters are refreshed so the map matches the list.
     */
    public void addAllItems(List<Museum> museums) {
        clear();
        records.clear();
        records.addAll(museums);
        notifyDataSetChanged();

        if (context instanceof MainActivity) {
            ((MainActivity) context).showHideProgress(false);
            ((MainActivity) context).setClusters();
        }
    }

    /**
     * Appends rows without clearing the old ones and without the MainActivity callbacks.
     */
    public void addItems(List<Museum> museums) {
        records.addAll(museums);
        notifyDataSetChanged();
    }

    @Override
    public Museum getItem(int position) {
        return records.get(position);
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // The constructor already creates the filter; this only covers the field being null.
        if (searchFilter == null) {
            searchFilter = new MuseumListAdapter.SearchFilter();
        }
        return searchFilter;
    }

    /**
     * Caches one helper per adapter, so OpenHelperManager's usage count rises once however many
     * rows query it.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(context, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Called by the hosting screen when it replaces this adapter or is destroyed.
     */
    public void releaseHelper() {
        // Releases only if a helper was taken, and clears the field so a later getHelper takes a
        // fresh one.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Museum> list = new ArrayList<>();
            if (context instanceof MainActivity) {
                if (constraint != null && constraint.length() != 0) {
                    if (((MainActivity) context).filterIt) {
                        list = ((MainActivity) context).loadMuseumRecords(0L, MainActivity.FilterType.FILTER, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), constraint.toString());
                    } else {
                        list = ((MainActivity) context).loadMuseumRecords(0L, MainActivity.FilterType.TEXT_FILTER, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), constraint.toString());
                    }
                } else {
                    if (((MainActivity) context).filterIt) {
                        list = ((MainActivity) context).loadMuseumRecords(0L, MainActivity.FilterType.FILTER, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), "");
                    } else {
                        list = ((MainActivity) context).loadMuseumRecords(0L, MainActivity.FilterType.NO_FILTER, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), "");
                    }
                }
            }
            synchronized (list) {
                results.values = list;
                results.count = list.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (filterRecords == null) {
                filterRecords = new ArrayList<>();
            }
            filterRecords.clear();
            // addAllItems copies these rows into records before the result list is cleared, so the
            // rows on screen stay.
            filterRecords = (ArrayList<Museum>) results.values;
            addAllItems(filterRecords);
            filterRecords.clear();
        }
    }
}
