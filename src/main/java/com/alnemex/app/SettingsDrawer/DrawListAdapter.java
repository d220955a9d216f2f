/*
 * Supplies the settings drawer list with one row per SettingsDrawerItem. A row is inflated from
 * settings_drawer_item only when no recycled view is passed in, and then gets its icon background
 * and title from the item at that position. A single ViewHolder is shared by all rows, and its
 * fields are looked up again on every getView call, so it keeps no per-row state.
 */
package com.alnemex.app.SettingsDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnemex.app.FontsTextViews.RobotoTextView;
import com.alnemex.app.R;

import java.util.ArrayList;

public class DrawListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<SettingsDrawerItem> mNavItems;
    ViewHolder viewHolder;

    public DrawListAdapter(Context context, ArrayList<SettingsDrawerItem> navItems) {
        mNavItems = navItems;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart; callers must use the
        // position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.settings_drawer_item, null);
        }
        // The holder is created once and then reused for every row and every call.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }

        // The views are searched on each call, including recycled rows, because the holder is not
        // stored on the row view.
        viewHolder.settingsIcon = convertView.findViewById(R.id.settingsIcon);
        viewHolder.settingsIcon.setBackground(mNavItems.get(position).getmIcon());
        viewHolder.settingsTitle = convertView.findViewById(R.id.settingsTitle);
        viewHolder.settingsTitle.setText(mNavItems.get(position).getmTitle());

        return convertView;
    }

    class ViewHolder {

        ImageView settingsIcon;
        RobotoTextView settingsTitle;
    }
}
