/*
 * Builds the app's left navigation drawer with seven fixed entries shown through DrawListAdapter.
 * Tapping an entry opens its screen, or only toggles the drawer when the host activity is already
 * that screen. The last entry restarts Start in a cleared task with an exit flag. The drawer stays
 * locked closed until opened in code, and as its own listener it unlocks the drawer while open and
 * locks it again once closed, so swiping alone cannot open it.
 */
package com.alnemex.app.SettingsDrawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.Favorites.FavoritesActivity;
import com.alnemex.app.SettingsDrawer.History.HistoryActivity;
import com.alnemex.app.SettingsDrawer.News.News;
import com.alnemex.app.SettingsDrawer.Routes.RoutesActivity;
import com.alnemex.app.SettingsDrawer.Settings.Settings;
import com.alnemex.app.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.alnemex.app.Start;

import java.util.ArrayList;

public class SettingsDrawer implements DrawerLayout.DrawerListener {

    CustomDrawerLayout mDrawerLayout;
    Context mContext;
    /**
     * The order of this list defines the positions that the click switch below relies on.
     */
    ArrayList<SettingsDrawerItem> items;
    ListView settingDrawerList;
    RelativeLayout content;


    /**
     * The activity doubles as the Context that starts screens and is checked with instanceof to
     * detect the current screen.
     */
    public SettingsDrawer(View drawerLayout, Activity context) {

        mContext = context;
        mDrawerLayout = drawerLayout.findViewById(R.id.drawerLayout);
        settingDrawerList = drawerLayout.findViewById(R.id.settingsList);


        items = new ArrayList<SettingsDrawerItem>();
        // Positions 0 to 6 must stay in this order to match the cases in onItemClick.
        items.add(new SettingsDrawerItem(mContext.getResources().getString(R.string.title_activity_museum_event), ContextCompat.getDrawable(mContext, R.drawable.menu_wydarzenia)));
        items.add(new SettingsDrawerItem(mContext.getResources().getString(R.string.title_activity_history), ContextCompat.getDrawable(mContext, R.drawable.menu_historia)));
        items.add(new SettingsDrawerItem(mContext.getResources().getString(R.string.title_activity_news), ContextCompat.getDrawable(mContext, R.drawable.menu_aktualnosci)));
        items.add(new SettingsDrawerItem(mContext.getResources().getString(R.string.title_activity_favourite), ContextCompat.getDrawable(mContext, R.drawable.menu_ulubione)));
        items.add(new SettingsDrawerItem(mContext.getResources().getString(R.string.title_activity_routes), ContextCompat.getDrawable(mContext, R.drawable.menu_nav)));
        items.add(new SettingsDrawerItem(mContext.getResources().getString(R.string.title_activity_settings), ContextCompat.getDrawable(mContext, R.drawable.menu_ustawienia)));
        items.add(new SettingsDrawerItem(mContext.getResources().getString(R.string.close), ContextCompat.getDrawable(mContext, R.drawable.menu_zakoncz)));

        DrawListAdapter adapter = new DrawListAdapter(mContext, items);

        ImageView drawerLogo = drawerLayout.findViewById(R.id.g4aLogo);
        String packageName = context.getApplicationContext().getPackageName();

        // A package name containing "cracow" in any letter case gets the alternate logo.
        if (packageName.toLowerCase().contains("cracow"))
            drawerLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.alnemex_logo_cracow));
        else
            drawerLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.alnemex_logo));


        settingDrawerList.setAdapter(adapter);
        content = drawerLayout.findViewById(R.id.drawerPane);


        // Locked closed so an edge swipe cannot open it; openAndCollapseDrawerList is the way in.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(this);

        settingDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Cases 0 to 5 share one pattern: on the same screen only toggle the drawer,
                // otherwise close it and start the target activity.
                switch (position) {
                    case 0:

                        // Already on this screen, so the click only closes the open drawer.
                        if (mContext instanceof UpcomingEventsActivity)
                            openAndCollapseDrawerList();
                        else {
                            intent = new Intent(mContext, UpcomingEventsActivity.class);
                            // The drawer is toggled shut before the new screen starts, so it is
                            // closed when the user comes back.
                            openAndCollapseDrawerList();
                            mContext.startActivity(intent);
                        }
                        break;

                    case 1:

                        if (mContext instanceof HistoryActivity)
                            openAndCollapseDrawerList();
                        else {
                            intent = new Intent(mContext, HistoryActivity.class);
                            openAndCollapseDrawerList();
                            mContext.startActivity(intent);

                        }
                        break;
                    case 2:
                        if (mContext instanceof News)
                            openAndCollapseDrawerList();
                        else {
                            intent = new Intent(mContext, News.class);
                            openAndCollapseDrawerList();
                            mContext.startActivity(intent);

                        }
                        break;
                    case 3:

                        if (mContext instanceof FavoritesActivity)
                            openAndCollapseDrawerList();
                        else {

                            intent = new Intent(mContext, FavoritesActivity.class);
                            openAndCollapseDrawerList();
                            mContext.startActivity(intent);
                        }
                        break;

                    case 4:

                        if (mContext instanceof RoutesActivity)
                            openAndCollapseDrawerList();
                        else {
                            intent = new Intent(mContext, RoutesActivity.class);
                            openAndCollapseDrawerList();
                            mContext.startActivity(intent);
                        }
                        break;
                    case 5:

                        if (mContext instanceof Settings)
                            openAndCollapseDrawerList();
                        else {
                            intent = new Intent(mContext, Settings.class);
                            openAndCollapseDrawerList();
                            mContext.startActivity(intent);
                        }
                        break;
                    case 6:
                        // Clear the task and let Start close the app
                        intent = new Intent(mContext, Start.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task,
                        // leaving Start as the only one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("exit", true);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Toggles the drawer: it checks the left gravity but opens or closes the content pane, which
     * assumes the pane is the left drawer.
     */
    public void openAndCollapseDrawerList() {

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawer(content);
        else
            mDrawerLayout.openDrawer(content);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocked while open so the user can swipe it shut.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Locked again on close, so it cannot be reopened by swiping.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
