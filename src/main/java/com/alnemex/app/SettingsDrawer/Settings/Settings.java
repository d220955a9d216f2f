/*
 * Builds a settings screen with three rows: a language picker and two on/off switches, one for a
 * headset requirement and one for push notifications, each stored through PreferenceHelper under a
 * fixed key. onCreate inflates the layout, fills the labels from string resources and puts a click
 * listener on each row container rather than on the checkbox itself. Every user action adds an
 * AppLog to one ApiLogEnvelope that lives as long as the activity. onResume appends a screen-view
 * log and remembers its timestamp; onPause stamps that log with the seconds spent on screen and
 * hands the whole envelope to LogHelper.sendLog.
 */
package com.alnemex.app.SettingsDrawer.Settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Locale;

public class Settings extends AppCompatActivity {

    /**
     * Obtained lazily by getHelper and cached; null until the first call.
     */
    private ORMDatabaseHelper databaseHelper;
    CheckBox headsetCheckBox;
    CheckBox pushNotificationCheckBox;
    TextView headset;
    TextView headsetSub;
    TextView pushNotification;
    TextView pushNotificationSubItem;
    TextView general;
    TextView language ,languageSub;
    /**
     * Timestamp of the most recent onResume log, kept so onPause can find that same log in logList
     * again.
     */
    long objectTimestamp ;
    /**
     * Created once in onCreate, so logs from every resume and pause cycle of this instance gather
     * in the same envelope.
     */
    ApiLogEnvelope logList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // logList has to exist before any addLog call; onResume runs after onCreate, so its log
        // always has an envelope to go into.
        logList = new ApiLogEnvelope();
        setContentView(R.layout.settings_activity_layout);

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new TopButtonToolbarHandler(Settings.this, getWindow().getDecorView().getRootView(), -1);
                // The three arrays are read by the same index: languageNames[i] is the label for
                // langValues[i] paired with countryStateValues[i], so countryStateValues must be
                // at least as long as langValues.
                final String[] languageNames = getResources().getStringArray(R.array.language_list);
                final String[] langValues = getResources().getStringArray(R.array.languagesValues);
                final String[] countryStateValues = getResources().getStringArray(R.array.countryLanguagesValues);

                general =  findViewById(R.id.GeneralID);
                general.setText(getString(R.string.settingHeadLine));

                language =  findViewById(R.id.chooseLanguage);
                language.setText(getString(R.string.pref_change_language_title));

                languageSub = findViewById(R.id.chooseLanguageSub);
                languageSub.setText(getString(R.string.pref_change_language));

                findViewById(R.id.chooseLanguageItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                        builder.setTitle(getString(R.string.pref_change_language));
                        // Preselects the entry matching the current default locale. For example, a
                        // default of "en-US" matches the index i where langValues[i] is "en" and
                        // countryStateValues[i] is "US"; with no match the first entry stays
                        // selected.
                        String currentLang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
                        int position = 0;
                        for (int i = 0; i < langValues.length; i++) {
                            if (currentLang.equals(langValues[i] + "-" + countryStateValues[i])) {
                                position = i;
                                break;
                            }
                        }
                        builder.setSingleChoiceItems(languageNames, position, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen index is saved under LANGUAGE_LIST_POSITION, and
                                // LocaleHelper.setLocale receives the language and country at that
                                // same index.
                                PreferenceHelper.saveInt(Settings.this, "LANGUAGE_LIST_POSITION", which);
                                LocaleHelper.setLocale(Settings.this, langValues[which], countryStateValues[which]);
                                addLog(LogHelper.createButtonClickLog(Settings.this, "changeAppLanguageRequest",LogHelper.NO_SOURCE_ID,"changeLanguageRecordSelected"));
                                dialog.dismiss();
                                // Resources are refreshed from what LocaleHelper reports back, not
                                // from the clicked values, so the screen follows whatever
                                // LocaleHelper now holds.
                                LocaleHelper.updateResources(Settings.this, LocaleHelper.getLanguage(Settings.this),
                                        LocaleHelper.getCountryCodeData
                                                (Settings.this));
                                String currentLang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
                                // Starts Settings again so the layout and every label are rebuilt
                                // and read their strings under the new locale.
                                Intent intent = new Intent(Settings.this, Settings.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });

                    headset = findViewById(R.id.headsetRequired);
                    headset.setText(getString(R.string.pref_key_headset_required));

                    headsetSub = findViewById(R.id.headsetRequiredSub);
                    headsetSub.setText(getString(R.string.pref_key_headset_required_sub_item));

                    headsetCheckBox = findViewById(R.id.headsetRequiredCheckBox);
                    // The checkbox starts from the stored flag, so view and preference agree when
                    // the screen opens.
                    headsetCheckBox.setChecked(PreferenceHelper.getBooleanPreferences(Settings.this, "HEADSET_REQUIRED"));

                    findViewById(R.id.headsetRequiredItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere on the row flips the state read from the checkbox
                            // and writes the new value to the same key, keeping checkbox and
                            // preference in step. The log is added first and names the action
                            // being taken.
                            if (headsetCheckBox.isChecked()) {
                                addLog(LogHelper.createButtonClickLog(Settings.this, "headsetRequiredDisable",LogHelper.NO_SOURCE_ID,"headsetRequiredCheckboxUnCheck"));
                                headsetCheckBox.setChecked(false);
                                PreferenceHelper.saveBoolean(Settings.this, "HEADSET_REQUIRED", false);
                            } else {
                                addLog(LogHelper.createButtonClickLog(Settings.this, "headsetRequiredEnable",LogHelper.NO_SOURCE_ID,"headsetRequiredCheckboxCheck"));
                                headsetCheckBox.setChecked(true);
                                PreferenceHelper.saveBoolean(Settings.this, "HEADSET_REQUIRED", true);
                            }
                        }
                    });

                    pushNotification = findViewById(R.id.pushNotification);
                    pushNotification.setText(getString(R.string.pref_key_notifications_on));

                    pushNotificationSubItem = findViewById(R.id.pushNotificationSub);
                    pushNotificationSubItem.setText(getString(R.string.pref_key_notifications_on_sub_item));

                    pushNotificationCheckBox = findViewById(R.id.pushNotificationCheckBox);
                    pushNotificationCheckBox.setChecked(PreferenceHelper.getBooleanPreferences(Settings.this, "NOTIFICATION"));

                    findViewById(R.id.pushNotificationItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle pattern as the headset row, using the NOTIFICATION key.
                            if (pushNotificationCheckBox.isChecked()) {
                                addLog(LogHelper.createButtonClickLog(Settings.this, "pushNotificationDisable",LogHelper.NO_SOURCE_ID,"pushNotificationCheckboxUnCheck"));
                                pushNotificationCheckBox.setChecked(false);
                                PreferenceHelper.saveBoolean(Settings.this, "NOTIFICATION", false);
                            } else {
                                addLog(LogHelper.createButtonClickLog(Settings.this, "pushNotifiactionEnable",LogHelper.NO_SOURCE_ID,"pushNotificationCheckboxCheck"));
                                // Enabling asks Firebase for the instance token before the flag is
                                // saved.
                                FirebaseInstanceId.getInstance().getToken();
                                pushNotificationCheckBox.setChecked(true);
                                PreferenceHelper.saveBoolean(Settings.this, "NOTIFICATION", true);
                            }
                        }
                    });
            }
        });

    }

    /**
     * Lazily fetches the ORMLite helper for this activity and reuses it on later calls.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen-view log's timestamp is kept so onPause can compute how long the screen was
        // shown.
        AppLog log = LogHelper.createOnResumeLog(this, LogHelper.NO_SOURCE_ID, "settingsScreen");
        objectTimestamp = log.getTimestamp();
        addLog(log);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finds the resume log by its timestamp and sets the seconds since then. For example,
        // resumed at 1000 s and paused at 1090 s gives 90. The comparison treats objectTimestamp
        // as seconds, matching currentTimeMillis divided by 1000.
        for(AppLog l : logList.getData()){
            if(objectTimestamp == l.getTimestamp() ){
                l.setTimeSinceLastAction((System.currentTimeMillis()/1000)- objectTimestamp);
            }
        }
        // The whole envelope, with every log gathered so far, is passed to LogHelper.
        LogHelper.sendLog(this,logList);
    }

    /**
     * Converts dp to pixels with the screen density. For example, 16 dp at density 2.0 gives 32
     * px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Every log for this screen goes through here into the shared envelope.
     */
    public void addLog(AppLog log){
        logList.addToData(log);
    }
}
