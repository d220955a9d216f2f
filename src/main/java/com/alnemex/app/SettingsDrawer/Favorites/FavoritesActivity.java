/*
 * Shows the user's favorite exhibitions and artworks. onCreate starts getFavorites on a background
 * AsyncTask, which reads the favorites marked is_favorite and requests each one's exhibition
 * through ApiHelper.getSingleExhibition. Each response is written to the local database, including
 * its artworks and images with size-limited URLs. The shared counter tallies finished callbacks,
 * and when it equals the number of favorites, loadFavoriteList builds the rows from the local
 * database in the current language and attaches a FavoritesAdapter. onResume records a screen log,
 * onPause stamps that log's duration and sends all collected logs, and onDestroy releases the ORM
 * helper.
 */
package com.alnemex.app.SettingsDrawer.Favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.ArtWork;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Favorite;
import com.alnemex.app.Database.Model.Image;
import com.alnemex.app.HandlersAndHelpers.InternetConnection;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.R;
import com.alnemex.app.TransformationAndAnimation.ZoomActivity;
import com.alnemex.app.VisitMuseum.VisitMuseum;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesActivity extends Activity {


    final String FAVTAG = "favorites";
    /**
     * Counts API callbacks, both successes and failures; it starts at 0 and is only ever
     * incremented.
     */
    int counter;

    private static final String TAG = "devlog";
    private ORMDatabaseHelper databaseHelper;
    /**
     * Filled by the background task and then read by loadFavoriteList, both to build rows and to
     * know how many callbacks to wait for.
     */
    List<Favorite> favorites;
    List<FavoriteItem> adapterRecords;
    private ListView favoriteListView;
    private List<ArtWork> artWorkList = new ArrayList<>();
    /**
     * Language-country tag such as "pl-PL", used as the language filter in every local query and
     * checked again in onStart.
     */
    String localLanguage;

    private TextView header;

    ImageButton settingsDrawerButton, backButton, backToLocationButton, upcomingEventButton, qrScanner;

    /**
     * Collects every log passed to addLog; the whole envelope is sent in onPause.
     */
    ApiLogEnvelope logList;
    /**
     * Timestamp of the latest resume log; onPause treats it as seconds when it computes time on
     * screen.
     */
    long objectTimestamp;
    /**
     * Set by enlargePhoto, so that a back press can leave the zoomed image before leaving the
     * screen.
     */
    ZoomActivity zoom;
    ProgressBar loadContentProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_item_content_drawer_layout);

        logList = new ApiLogEnvelope();
        localLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();


        // Only a toast: loading still goes ahead, and when API calls fail the list is built from
        // whatever is already stored.
        if (!InternetConnection.isNetworkConnected(this))
            Toast.makeText(this, getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();


        // Binds the header and toolbar views before any data arrives.
        loadContentView();

        // Stays visible until loadFavoriteList hides it at the end of its run.
        findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
        Log.i(FAVTAG,"test!");
        // The helper is passed in so the background task uses the same ORM helper that onDestroy
        // releases.
        getFavorites(localLanguage, this, getHelper());
    }

    private void loadContentView() {

        // Called from onCreate on the UI thread, so the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                header = findViewById(R.id.headerText);
                header.setText(R.string.title_activity_favourite);

                settingsDrawerButton = findViewById(R.id.settingsDrawer);
                backButton = findViewById(R.id.backButton);
                backToLocationButton = findViewById(R.id.backToLocationButton);
                upcomingEventButton = findViewById(R.id.upcomingEventButton);
                backToLocationButton = findViewById(R.id.backToLocationButton);
                qrScanner = findViewById(R.id.qrScannerButton);
                loadContentProgressBar = findViewById(R.id.loadingContentProgressBar);

                // Built with the activity and the root view; the instance is not kept in a field.
                TopButtonToolbarHandler topButtonToolbarHandler = new TopButtonToolbarHandler(FavoritesActivity.this, getWindow().getDecorView().getRootView(), -1);


            }
        });
    }

    private void loadFavoriteList() {

        // Reached from the background task (when there are no favorites) and from API callbacks,
        // so the view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(FAVTAG, "Load Fovorite List !!!");
                // The rows are rebuilt from scratch on every call.
                adapterRecords = new ArrayList<>();
                favoriteListView = findViewById(R.id.list);
                // The empty view appears when no rows were added, for example when there are no
                // favorites or none has a stored record in the current language.
                favoriteListView.setEmptyView(findViewById(R.id.noFavoritesContent));

                try {
                    Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
                    Dao<ArtWork, Integer> artWorkDAO = getHelper().getArtWorkDAO();

                    // Rows follow the order of favorites, and a favorite with no matching local
                    // record in localLanguage is skipped.
                    for (Favorite f : favorites) {

                        if(f.getFavorite_type() == Favorite.FAVORITE_TYPE.EXHIBITION)
                        {
                            Exhibition exhibition = exhibitionDAO.queryBuilder().where().eq("source_id", f.getExhibition_id()).and().eq("language", localLanguage).queryForFirst();
                            if(exhibition!=null)
                                adapterRecords.add(new FavoriteItem(exhibition.getName(), exhibition.getImage(), -1, exhibition.getSource_id()));
                        }
                        else if(f.getFavorite_type() == Favorite.FAVORITE_TYPE.ARTWORK)
                        {
                            ArtWork artWork = artWorkDAO.queryBuilder().where().eq("source_id", f.getArt_Source_ID()).and().eq("language", localLanguage).queryForFirst();
                            if(artWork!=null)
                                adapterRecords.add(new FavoriteItem(artWork.getTitle(), artWork.getImage_url(), artWork.getSourceID(), artWork.getExhibition_id()));
                        }
                    }

                } catch (SQLException ex) {
                    // If a query fails, the rows collected so far are still shown below.
                    ex.printStackTrace();
                }


                FavoritesAdapter favoritesAdapter = new FavoritesAdapter(FavoritesActivity.this, adapterRecords);
                favoriteListView.setAdapter(favoritesAdapter);

                // Hides the loading bar in every path, including failed queries.
                findViewById(R.id.loadingBar).setVisibility(View.GONE);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen log with no source id; its timestamp is saved so onPause can find this entry
        // later.
        AppLog log = LogHelper.createOnResumeLog(this, LogHelper.NO_SOURCE_ID, "favoritesScreen");
        objectTimestamp = log.getTimestamp();
        addLog(log);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the entry with the saved timestamp is stamped; for example, resumed at 1000 and
        // paused at 1045 gives 45 seconds.
        for (AppLog l : logList.getData()) {
            if (objectTimestamp == l.getTimestamp())
                l.setTimeSinceLastAction(System.currentTimeMillis() / 1000 - objectTimestamp);
        }
        // Sends the whole envelope; it is not emptied here, so earlier entries are included again
        // on later pauses.
        LogHelper.sendLog(this, logList);

    }

    /**
     * Obtains the helper lazily on first use; onDestroy releases it and resets the field to null.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }


    /**
     * Looks up the exhibition by source id in the current language. If it is found, opens
     * VisitMuseum with the exhibition under "e" and the artwork id under "artID", and logs the
     * click. If it is not found, nothing happens.
     */
    public void goToActivity(int exhibitionSourceId, int artSourceID) {
        Exhibition exhibition = null;

        try {
            Dao<Exhibition, Integer> exhibitionDao = getHelper().getExhibitionDAO();
            exhibition = exhibitionDao.queryBuilder().where().eq("source_id", exhibitionSourceId).and().eq("language", localLanguage).queryForFirst();
        } catch (SQLException e) {
            // The exception is dropped, so exhibition stays null and no screen is opened.
            e.getMessage();
        }

        if (exhibition != null) {
            Intent i = new Intent(this, VisitMuseum.class);
            i.putExtra("e", exhibition);
            i.putExtra("artID", artSourceID);
            addLog(LogHelper.createUserButtonObjectInteraction(this, "goToArtWorkRequest", LogHelper.NO_SOURCE_ID, "art", artSourceID, "favoriteRecordClick"));
            startActivity(i);
        }
    }


    /**
     * Loads the URL into the full-size image view with Glide, then builds a ZoomActivity from the
     * tapped view v to that expanded view inside globalView.
     */
    public void enlargePhoto(String imageUrl, View v) {
        ImageView expandedImageView = findViewById(R.id.expanded_image);
        Glide.with(this).load(imageUrl).into(expandedImageView);
        zoom = new ZoomActivity(this, v, expandedImageView, findViewById(R.id.globalView));
    }


    @Override
    public void onBackPressed() {

        // While an image is zoomed, back only closes the zoom.
        if (zoom != null && zoom.isZoomed())
            zoom.enlargeExit();
        else
            super.onBackPressed();
    }

    @Override
    protected void onStart() {

        // If the default locale changed while the screen was stopped, the activity is recreated so
        // the data reloads in the new language.
        if (!localLanguage.equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()))
            recreate();

        super.onStart();
    }

    public void addLog(AppLog log) {
        logList.addToData(log);

    }

    /**
     * Both callbacks use counter and favorites, so loadFavoriteList runs once, after the last
     * request has finished.
     */
    public void getFavorites(final String lang, final Context context, final ORMDatabaseHelper databaseHelper) {

        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] customParams) {

                try {
                    final Dao<Favorite, Integer> favoriteDAO = databaseHelper.getFavorite();
                    final Dao<ArtWork, Integer> artWorkDAO = databaseHelper.getArtWorkDAO();
                    Dao<Exhibition, Integer> exhibitionDAO = databaseHelper.getExhibitionDAO();
                    Dao<Image, Integer> imageDAO = databaseHelper.getImageDAO();

                    // Only rows whose is_favorite flag is true are taken.
                    favorites = favoriteDAO.queryBuilder().where().eq("is_favorite", true).query();


                    // With no favorites, no callback would ever fire, so the list is loaded here
                    // directly to hide the loading bar and show the empty view.
                    if (favorites == null || favorites.size() == 0) {
                        loadFavoriteList();
                    }

                    for (Favorite f : favorites) {
                        Log.i(FAVTAG, "favorite founded.");
                        // Reads the stored copy of the exhibition only to get its lastCall value
                        // for the request.
                        Exhibition exhibition = exhibitionDAO.queryBuilder().where().eq("source_id", f.getExhibition_id()).and().eq("language", lang).queryForFirst();

                        // Stays "0" when the exhibition is not stored locally in this language.
                        String lastCall = "0";

                        if (exhibition != null)
                            lastCall = exhibition.getLastCall();

                        Map<String, String> options = new HashMap<String, String>();
                        options.put("lang", lang);
                        Log.i(FAVTAG,"API call lastCall :: "+lastCall);

                        // One request is sent per favorite, so two favorites in the same
                        // exhibition request it twice.
                        ApiHelper.getSingleExhibition(new Callback<ExhibitionEnvelope>() {
                                                          @Override
                                                          public void onResponse(Call<ExhibitionEnvelope> call, Response<ExhibitionEnvelope> response) {

                                                              final ExhibitionEnvelope exhibitionEnvelope = response.body();
                                                              Log.i(FAVTAG,"APIonResponse!");
                                                              // An empty or missing body is skipped, but it still
                                                              // counts toward counter below.
                                                              if (exhibitionEnvelope != null && exhibitionEnvelope.getData() != null && exhibitionEnvelope.getData().size() != 0) {

                                                                  try {

                                                                      final Exhibition exhibition = exhibitionEnvelope.getData().get(0);
                                                                      // Stores the current time in seconds as lastCall,
                                                                      // which the next request for this exhibition sends
                                                                      // back.
                                                                      exhibition.setLastCall(String.valueOf(System.currentTimeMillis() / 1000));
                                                                      exhibitionDAO.createOrUpdate(exhibition);


                                                                      if (exhibitionEnvelope.getData().get(0) != null) {


                                                                          List<ArtWork> artWorks = exhibitionEnvelope.getData().get(0).getArts();

                                                                          if (artWorks.size() != 0) {
                                                                              for (ArtWork a : artWorks) {
                                                                                  a.setLastCall(String.valueOf(System.currentTimeMillis() / 1000));
                                                                                  // Thumbnail size is one fifth of the screen; for
                                                                                  // example, a 1080x1920 screen appends width=216 and
                                                                                  // height=384.
                                                                                  a.setImage_url((Uri.parse(a.getImage_url()).buildUpon().appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(context) / 5)).appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(context) / 5))).toString());

                                                                                  artWorkDAO.createOrUpdate(a);
                                                                                  if (a.getImages() != null) {

                                                                                      for (Image image : a.getImages()) {
                                                                                          // Full images ask for the full screen size, unlike
                                                                                          // the artwork thumbnail above.
                                                                                          image.setUrl((Uri.parse(image.getUrl()).buildUpon().appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(context))).appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(context)))).toString());
                                                                                          imageDAO.createOrUpdate(image);
                                                                                      }
                                                                                  }
                                                                              }
                                                                          }
                                                                      }
                                                                  } catch (SQLException e) {
                                                                      e.printStackTrace();
                                                                  }
                                                              }

                                                              // With 3 favorites, the third finished callback, in
                                                              // any order, sees counter == 3 and builds the list.
                                                              counter++;
                                                              if (counter == favorites.size())
                                                                  loadFavoriteList();

                                                          }

                                                          @Override
                                                          public void onFailure(Call<ExhibitionEnvelope> call, Throwable t) {
                                                              Log.i(FAVTAG, "on Failure!!");

                                                              // Failures count as well, so one failed request does
                                                              // not stop the list from loading.
                                                              counter++;
                                                              if (counter == favorites.size())
                                                                  loadFavoriteList();

                                                          }
                                                      }
                                , context, options, f.getExhibition_id(), lastCall);


                    }


                } catch (Exception ex) {
                    // Any exception ends the loop; it is printed and the task returns null.
                    ex.printStackTrace();
                }

                return null;
            }
        };


        asyncTask.execute();
    }

}
