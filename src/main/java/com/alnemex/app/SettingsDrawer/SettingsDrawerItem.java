package com.alnemex.app.SettingsDrawer;

import android.graphics.drawable.Drawable;

/**
 * One row of the drawer menu: its title and icon.
 */
public class SettingsDrawerItem {

    private String mTitle;
    private Drawable mIcon;

    public SettingsDrawerItem(String title, Drawable icon) {
        mTitle = title;
        mIcon = icon;
    }

    public String getmTitle() {
        return mTitle;
    }

    public Drawable getmIcon() {
        return mIcon;
    }
}
