/*
 * Shows a news screen with a titled header, a toolbar handler and a list whose empty-content view
 * appears while it has no adapter or no items, and warns with a short toast when there is no
 * network. The locale at creation is saved as a language-country string, and onStart recreates the
 * activity when the current default differs. Each resume adds a log entry to one envelope created
 * in onCreate and remembers that entry's timestamp. Each pause writes the elapsed seconds into the
 * entries with that timestamp and sends the envelope.
 */
package com.alnemex.app.SettingsDrawer.News;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.app.HandlersAndHelpers.InternetConnection;
import com.alnemex.app.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.R;

import java.util.Locale;

public class News extends Activity {

    ListView newsListView;

    ApiLogEnvelope logList;
    long objectTimestamp;
    String localLanguage;

    private TextView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_item_content_drawer_layout);

        // Stored as language, hyphen, country, e.g. "en-US"; onStart builds the same string and
        // compares the two.
        localLanguage = Locale.getDefault().getLanguage() +"-"+Locale.getDefault().getCountry();

        logList = new ApiLogEnvelope();



        if (!InternetConnection.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();
        }

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                newsListView = findViewById(R.id.list);
                newsListView.setEmptyView(findViewById(R.id.noNewsContent));

                /**
                 *  TITLE BAR
                 */

                //Title of activity
                header = findViewById(R.id.headerText);
                header.setText(R.string.title_activity_news);

                //Back and Lang button
                new TopButtonToolbarHandler(News.this, getWindow().getDecorView().getRootView(), -1);
            }
        });

    }

    @Override
    protected void onStart() {

        if (!localLanguage.equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())) {
            recreate();
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog log = LogHelper.createOnResumeLog(this, LogHelper.NO_SOURCE_ID, "newsScreen");
        objectTimestamp = log.getTimestamp();
        logList.addToData(log);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AppLog l : logList.getData()) {
            if (objectTimestamp == l.getTimestamp()) {
                // Elapsed seconds: with a timestamp of 1000 and currentTimeMillis()/1000 at 1042,
                // this stores 42.
                l.setTimeSinceLastAction(System.currentTimeMillis()/1000-objectTimestamp);
            }
        }
        LogHelper.sendLog(this, logList);
    }
}
