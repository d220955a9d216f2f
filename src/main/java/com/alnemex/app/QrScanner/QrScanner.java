/*
 * Runs a camera QR scan and resolves the code to an art work, then opens VisitMuseum for it. The
 * activity has no layout of its own. onCreate starts the scanner, and onActivityResult parses the
 * scanned string. It then checks the local override table and fetches the art work from the API
 * through a Retrofit callback. It navigates only for art that is not deleted and is active, and it
 * calls finish right after starting the request. Screen-time logs are collected in logList:
 * onResume adds an entry, and onPause stamps that entry's duration and hands the list to
 * LogHelper. The ORMLite helper is fetched lazily and released in onDestroy.
 */
package com.alnemex.app.QrScanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.ArtEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.ArtWork;
import com.alnemex.app.Database.Model.QrOverride;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.R;
import com.alnemex.app.VisitMuseum.VisitMuseum;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrScanner extends Activity {

    Context context;
    /**
     * Timestamp of the latest onResume log, used in onPause to find that entry again.
     */
    long objectTimestamp;
    private ORMDatabaseHelper databaseHelper;
    /**
     * Collects the log entries for this activity. Each onPause passes the whole list to
     * LogHelper.sendLog.
     */
    ApiLogEnvelope logList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setPrompt("Scan");
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setBarcodeImageEnabled(false);
        // initiateScan starts the scanner's own activity, and its result comes back through
        // onActivityResult.
        intentIntegrator.initiateScan();
        // Must be set before onResume runs, because onResume writes to logList and the framework
        // calls onResume after onCreate in addition to the direct call below.
        logList = new ApiLogEnvelope();
        context = this;
        onResume();
    }
    @Override
    protected void onResume() {
        AppLog log = LogHelper.createOnResumeLog(this, LogHelper.NO_SOURCE_ID, "qrCodeScreen");
        // onPause subtracts this from the current time in seconds, so it is treated as a seconds
        // value.
        objectTimestamp = log.getTimestamp();
        logList.addToData(log);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the entry from the latest resume gets a duration. For example, resumed at 1000 s
        // and paused at 1045 s gives 45.
        for(AppLog l : logList.getData()) {
            if(objectTimestamp == l.getTimestamp()) {
                l.setTimeSinceLastAction((System.currentTimeMillis() / 1000) - objectTimestamp);
            }
        }
        LogHelper.sendLog(this, logList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        int artID;
        if (result != null) {
            // Null contents means the scan was cancelled. No toast is shown and the activity just
            // finishes.
            if (result.getContents() != null) {
                // Only codes that contain the expected API path are parsed. Anything else shows
                // the wrong-code description.
                if (result.getContents().contains("museumapp.example/api")) {
                    try {
                        String qrCode = result.getContents();
                        // throws if the exhibition part of the code is not a number
                        Integer.parseInt(result.getContents().substring(result.getContents().lastIndexOf("?e=") + 3, result.getContents().indexOf("&")));
                        // The art ID is everything after the last "&a=" up to the end. For example,
                        // "...?e=12&a=345" gives exhibition 12 and art 345; any trailing parameter
                        // makes this throw, and the code is reported as not the app's.
                        artID = Integer.parseInt(result.getContents().substring(result.getContents().lastIndexOf("&a=") + 3, result.getContents().length()));
                        // The return values of these two DAO calls are not used.
                        getHelper().getExhibitionDAO();
                        getHelper().getArtWorkDAO();


                        // The override table is keyed by the full scanned string. When a row
                        // matches, its object id is fetched instead of the art ID parsed from the
                        // code.
                        QueryBuilder<QrOverride, Integer> overrideQueryBuilder = getHelper().getQrOverride().queryBuilder();
                        Where<QrOverride, Integer> where = overrideQueryBuilder.where();
                        // SelectArg binds the scanned text as a query parameter rather than
                        // placing it in the SQL text.
                        SelectArg selectArg = new SelectArg(qrCode);
                        where.eq("qr_data", selectArg);


                        // queryForFirst returns null when no row matches, which selects the normal
                        // path below.
                        QrOverride qrOverride = overrideQueryBuilder.queryForFirst();
                        if(qrOverride == null) {
                            Callback<ArtEnvelope> scanArtWorkCallBack = new Callback<ArtEnvelope>() {
                                @Override
                                public void onResponse(Call<ArtEnvelope> call, Response<ArtEnvelope> response) {
                                    // An error status has no body; it takes the wrong-code path of an empty list.
                                    List<ArtWork> scanArtWorkList = response.body() != null ? response.body().getData() : Collections.<ArtWork>emptyList();
                                    // Only the first art work in the response is used.
                                    if(!scanArtWorkList.isEmpty()) {
                                        Intent newIntent = new Intent(context, VisitMuseum.class);
                                        newIntent.putExtra("exhibitionID", scanArtWorkList.get(0).getExhibition_id());
                                        newIntent.putExtra("artID", scanArtWorkList.get(0).getSource_id());
                                        // The scan is logged before the deleted/active check, so
                                        // unavailable art is still recorded as scanned.
                                        logList.addToData(LogHelper.createUserButtonObjectInteraction(QrScanner.this, "scanArtRequest", 0, "art", scanArtWorkList.get(0).getSource_id(), "artScanned"));

                                        // Deleted or inactive art shows the wrong-code toast and
                                        // does not navigate.
                                        if (scanArtWorkList.get(0).getDeleted() == 1 || scanArtWorkList.get(0).getActive() == 0) {
                                            Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Called directly to stamp the duration and send the
                                            // logs before VisitMuseum opens. The framework will
                                            // call onPause again on its own.
                                            onPause();
                                            context.startActivity(newIntent);
                                        }
                                    } else {
                                        // An empty result is logged with the art ID parsed from
                                        // the code.
                                        logList.addToData(LogHelper.createUserButtonObjectInteraction(QrScanner.this, "wrongQrScanRequest", 0, "art", artID, "artScanned"));
                                        Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ArtEnvelope> call, Throwable t) {
                                    // A network failure only shows the connection toast and adds
                                    // no log entry.
                                    Toast.makeText(context, context.getString(R.string.problems_connecting_try_again), Toast.LENGTH_SHORT).show();
                                }
                            };
                            // The language tag is language-country, for example "en-US". A locale
                            // with no country gives "en-".
                            ApiHelper.getSingleArt(scanArtWorkCallBack, context, artID, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                        } else {
                            Callback<ArtEnvelope> scanArtWorkOverrideCallback = new Callback<ArtEnvelope>() {
                                @Override
                                public void onResponse(Call<ArtEnvelope> call, Response<ArtEnvelope> response) {
                                    // An error status has no body; it takes the wrong-code path of an empty list.
                                    List<ArtWork> scanArtWorkList = response.body() != null ? response.body().getData() : Collections.<ArtWork>emptyList();

                                    // This path also skips a null first element before reading its
                                    // fields.
                                    if (!scanArtWorkList.isEmpty() && scanArtWorkList.get(0) != null) {
                                        Intent newIntent = new Intent(context, VisitMuseum.class);
                                        newIntent.putExtra("exhibitionID", scanArtWorkList.get(0).getExhibition_id());
                                        if (scanArtWorkList.get(0) != null) {
                                            newIntent.putExtra("artID", scanArtWorkList.get(0).getSource_id());
                                        }

                                        if (scanArtWorkList.get(0).getDeleted() == 1 || scanArtWorkList.get(0).getActive() == 0) {
                                            Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                                        } else {
                                            onPause();
                                            context.startActivity(newIntent);
                                        }
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ArtEnvelope> call, Throwable t) {
                                    Toast.makeText(context, context.getString(R.string.problems_connecting_try_again), Toast.LENGTH_SHORT).show();
                                }
                            };
                            // The override's object id is requested instead of the ID parsed from
                            // the scanned code.
                            ApiHelper.getSingleArt(scanArtWorkOverrideCallback, context, qrOverride.getObject_id(), Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

                        }

                    } catch (java.sql.SQLException e) {
                        // A database error is only logged. No toast is shown and the activity
                        // still finishes.
                        Log.i("qrscan", e.getMessage());
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                        // Parse errors land here. For example, a code with no "&" makes indexOf
                        // return -1, and substring then throws StringIndexOutOfBoundsException.
                        Toast.makeText(context, context.getString(R.string.wrong_code_description), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.wrong_code_description), Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // A null result means the request code did not belong to the scanner.
            Toast.makeText(context, context.getString(R.string.wrong_code_description), Toast.LENGTH_SHORT).show();
        }

        // finish runs as soon as the request is queued. The callbacks later use this context to
        // show toasts or start VisitMuseum.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only a helper that was actually acquired, so the acquire and release calls to
        // OpenHelperManager stay balanced.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * The first call fetches the helper and later calls reuse it until onDestroy clears it.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }
}
