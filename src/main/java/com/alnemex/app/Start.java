/*
 * Runs the splash screen. It shows the app version and a logo chosen by package name, then after a
 * fixed delay opens LocationFinder or, if a store check found a different version, shows an update
 * dialog. The version check runs as a background task and only writes isActual, which the delayed
 * runnable reads when it fires. Each resume also fetches QR overrides and stores them through the
 * ORMLite helper, and each start adds a log entry that is sent on pause. The database helper is
 * obtained lazily in getHelper and released in onDestroy.
 */
package com.alnemex.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Configuration.CustomCrashHandler;
import com.alnemex.app.Database.ApiEnvelopes.QrOverrideApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.QrOverride;
import com.alnemex.app.GPS.LocationFinder;
import com.alnemex.app.HandlersAndHelpers.InternetConnection;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.LogHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Start extends Activity {
    public static final int NO_SOURCE_ID = -1;
    private static final int SPLASH_TIME_OUT = 1500;
    String onlineVersion;
    String currentVersion;
    /**
     * Starts true, so the splash goes on to LocationFinder unless the version check has already
     * finished and found a mismatch.
     */
    boolean isActual = true;
    TextView footer;

    ORMDatabaseHelper databaseHelper;
    ApiLogEnvelope logList;
    AlertDialog alert;
    /**
     * Runs the delayed navigation on the main thread; onPause clears it and onResume posts it
     * again.
     */
    Handler splashHandler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the rest of setup, so crashes during setup reach the custom handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomCrashHandler());
        setContentView(R.layout.start_layout);

        /*set startup version text*/
        PackageInfo pInfo = null;
        logList = new ApiLogEnvelope();

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is later compared as a plain string with the store version.
        currentVersion = pInfo.versionName;

        footer = findViewById(R.id.versionID);
        footer.setText(getString(R.string.footer) +" v. " + currentVersion);

        ImageView logo = findViewById(R.id.imgLogo);

        /** DIALOG CREATION*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.newVersionAvailable)
                .setPositiveButton(R.string.updateVersion, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // In case the Google Play application is installed
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            // If not
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    // Declining the update still continues to LocationFinder and finishes the
                    // splash, so Back does not return to it.
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Start.this, LocationFinder.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setCancelable(false);

        // Built once here but shown only by the delayed runnable in onResume; setCancelable(false)
        // makes the user pick one of the two buttons.
        alert = builder.create();

        // Uses the same cracow package-name test that ApiHelper uses to add a city filter.
        if (getApplicationContext().getPackageName().toLowerCase().contains("cracow")) {
            logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alnemex_logo_cracow));
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alnemex_logo));
        }

        /** connecting handler */
        if (!InternetConnection.isNetworkConnected(this)) {
            // Only warns: startup continues, and the version check and QR request are still
            // attempted.
            Toast.makeText(this,getString(R.string.no_connection_enable_wifi),Toast.LENGTH_SHORT).show();
        }

        // Started here, so the check has the whole splash delay to finish before onResume's
        // runnable reads isActual.
        checkVersion();

    }

    /*COMPARE CURRENT APP VERSION WITH VERSION AVAILABLE AT GOOGLE PLAY*/
    public void checkVersion() {
        // The raw AsyncTask stores its result in the onlineVersion field, and onPostExecute reads
        // that field instead of its parameter.
        final AsyncTask checkVersionTask = new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {

                onlineVersion = null;
                //Get the LATEST app version on the Google Play Store. USING JSOUP Lib
                try {
                    // Scrapes the store page and takes the text of the first element with itemprop
                    // softwareVersion. If none matches, first() returns null, and the resulting
                    // exception is swallowed below, leaving onlineVersion null.
                    onlineVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get()
                            .select("div[itemprop=softwareVersion]")
                            .first()
                            .ownText();
                    return onlineVersion;

                } catch (Exception e) {
                }
                // Reached after any exception, with onlineVersion still null.
                return onlineVersion;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // A null or empty result keeps isActual true, so a failed check never blocks
                // startup.
                if (onlineVersion != null && !onlineVersion.isEmpty()) {
                    // Any string difference counts as outdated; for example, local 1.2 against
                    // store 1.3, and also a store version lower than the local one.
                    if (!currentVersion.equals(onlineVersion)) {
                        isActual = false;
                    }
                }

            }
        };

        checkVersionTask.execute();
    }

    /**
     * Obtains the ORMLite helper only on first use, so onDestroy releases it only when it was
     * obtained.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Adds one entry per start; the collected entries are sent on the next pause.
        logList.addToData(LogHelper.createOnResumeLog(this, NO_SOURCE_ID, "startAppScreen"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The splash delay starts again on resume.
        splashHandler.removeCallbacksAndMessages(null);
        // Sends the entries collected in logList each time the activity pauses.
        LogHelper.sendLog(this, logList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An exit extra closes the splash without navigating, though the QR request below still
        // runs.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
        } else {
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads isActual only when the delay ends, so if the version check is still
                    // running at that moment the app continues.
                    if (isActual) {
                        Intent i = new Intent(Start.this, LocationFinder.class);
                        startActivity(i);
                        finish();
                    } else {
                        alert.show();
                    }
                }
            }, SPLASH_TIME_OUT);
        }

        /*call qr overrides to create databased where we can find qr to override with museum identifier*/
        final AsyncTask qrOverrideTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                // doInBackground only enqueues the request; the callback runs later on the main
                // thread, as Retrofit does on Android, not inside this task.
                ApiHelper.getQrOverride(new Callback<QrOverrideApiEnvelope>() {
                    @Override
                    public void onResponse(Call<QrOverrideApiEnvelope> call, Response<QrOverrideApiEnvelope> response) {
                        // An empty body, such as on an error status, leaves the stored overrides
                        // unchanged.
                        if (response.body() != null) {
                            QrOverrideApiEnvelope apiEnvelope = response.body();
                            try {
                                Dao<QrOverride, Integer> qrOverrideDAO = getHelper().getQrOverride();

                                // createOrUpdate inserts new overrides and updates rows with an
                                // existing id, so repeated fetches do not duplicate entries.
                                for (QrOverride q : apiEnvelope.getData()) {
                                    qrOverrideDAO.createOrUpdate(q);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<QrOverrideApiEnvelope> call, Throwable t) {

                    }
                }, Start.this);
                // Returns at once; the task ends before the response arrives.
                return null;
            }
        };
        qrOverrideTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only a helper that getHelper obtained, keeping ORMLite's usage count balanced.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
