/*
 * Shows museum groups as a checkable list and narrows that list by text search. records is the
 * same list handed to the ArrayAdapter superclass and holds the rows on screen. allRecords is a
 * copy made once at construction, and every search scans it. performFiltering matches on the group
 * name, then publishResults pushes the matches back through addAllItems. Both lists hold the same
 * Museum objects, so a tick made through setCheckBox stays on its item after the search text
 * changes.
 */
package com.alnemex.app.MainScreen.Filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.R;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter adapter
 */
public class FilterAdapter extends ArrayAdapter<Museum> implements Filterable {

    private List<Museum> records;
    /**
     * Every search reads this list, so rows hidden by one search can come back in the next.
     */
    private List<Museum> allRecords;
    private List<Museum> filterRecords;
    private Context context;
    private LayoutInflater inflater = null;
    private FilterAdapter.ViewHolder viewHolder;
    private View view;
    private Dao<Museum, Integer> museumDAO;

    public FilterAdapter(Context context, int textViewResourceId,
                         List objects, Dao<Museum, Integer> museumDAO) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Holds the caller's list itself, not a copy, so the superclass and records work on the
        // same rows.
        records = objects;
        allRecords = new ArrayList<Museum>();
        allRecords.addAll(records);
        this.museumDAO = museumDAO;

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder {
        CheckBox checkBox;
        TextView name;
    }

    /**
     * ArrayAdapter.clear() already empties the shared list; records.clear() repeats it before the
     * new rows go in and the list view is redrawn.
     */
    public void addAllItems(List<Museum> museums) {
        clear();
        records.clear();
        records.addAll(museums);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = view;

        final Museum item = records.get(position);

        if (view == null) {
            v = inflater.inflate(R.layout.filter_listview_item, null);
            viewHolder = new FilterAdapter.ViewHolder();
            viewHolder.checkBox = v.findViewById(
                    R.id.checkbox);
            viewHolder.name = v.findViewById(R.id.name);
            v.setTag(viewHolder);

        } else {

            viewHolder = (FilterAdapter.ViewHolder) view.getTag();
        }

        // The label is the museum group, the same text the search matches on. The box is set both
        // ways so it always shows the item's own flag.
        viewHolder.name.setText(item.getMuseum_group());

        if (item.isCheckbox()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        return v;
    }

    public List getAllData() {
        return records;
    }

    /**
     * Flips the flag on the Museum at pos in the current rows. That object is also in allRecords,
     * so the change survives later searches.
     */
    public void setCheckBox(int pos) {
        Museum bean = records.get(pos);
        bean.setCheckbox(!bean.isCheckbox());
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                if (filterRecords == null) {
                    filterRecords = new ArrayList<>();
                }
                filterRecords.clear();
                // Inside addAllItems, records gets its own copy of these matches, so clearing the
                // result list afterwards leaves the rows on screen intact.
                filterRecords = (ArrayList<Museum>) results.values;
                addAllItems(filterRecords);
                filterRecords.clear();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Museum> filteredArrayNames = new ArrayList<Museum>();
                // constraint must not be null here. Matching is a case-insensitive substring test:
                // "Art" finds a group named "Modern ART". An empty string puts back every row from
                // allRecords.
                constraint = constraint.toString().toLowerCase();
                if (constraint.length() != 0) {
                    for (int i = 0; i < allRecords.size(); i++) {
                        String dataNames = allRecords.get(i).getMuseum_group();
                        if (dataNames.toLowerCase().contains(constraint.toString())) {
                            filteredArrayNames.add(allRecords.get(i));
                        }
                    }

                }else{
                    filteredArrayNames.addAll(allRecords);
                }
                results.count = filteredArrayNames.size();
                results.values = filteredArrayNames;
                return results;
            }
        };
        return filter;
    }
}
