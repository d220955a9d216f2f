/*
 * Shows one museum: its name, its logo and a vertical list with one inflated row per exhibition.
 * onCreateView reads the museum and a TYPE from the fragment arguments and keeps the host activity
 * as context. It then loads the logo through Glide and calls load_Content, which sets the name and
 * hands the rest to the static loadExhibitionList. Each row loads its image asynchronously and
 * wires clicks to an info dialog, to the VisitMuseum screen and to a favorite toggle. Favorite
 * state is kept in ORMLite Favorite rows, keyed by exhibition source id together with
 * MuseumWelcomeScreen.EXHIBITION_ADD_TO_FAV_ID. All instances and static calls share one cached
 * database helper.
 */
package com.alnemex.app.MuseumWelcomeScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Favorite;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen.TYPE;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.UpcomingEvents.CustomRecyclerAdapter;
import com.alnemex.app.TransformationAndAnimation.RoundedCornersTransformation;
import com.alnemex.app.VisitMuseum.VisitMuseum;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Needs arguments "museum" (a Parcelable Museum) and "type" (a Serializable TYPE). Without them,
 * onCreateView throws a NullPointerException before any view is filled.
 */
public class MuseumExhibitionFragment extends Fragment {
    Button infoButton, exhibitionButton, contactButton;
    public Museum museum;
    Context context;
    View view;
    TYPE type;
    /**
     * Holds the bitmap currently shown in the logo view, so a click can hand it to enlargePhoto.
     * It stays null until one of the Glide callbacks runs.
     */
    Bitmap museumLogo;
    /**
     * Static, so once getHelper creates it, the same helper serves every fragment instance and
     * every static method for the life of the process.
     */
    private static ORMDatabaseHelper databaseHelper = null;
    /**
     * Taken from the museum once, when the view is created. loadExhibitionList reads the language
     * from the Museum it is given instead.
     */
    String lang;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.museum_welcome_screen_museum_exhibition_fragment, container, false);
        museum = getArguments().getParcelable("museum");
        type = (TYPE) getArguments().getSerializable("type");
        lang = museum.getLanguage();
        // Later code casts this to Activity and checks it for MuseumWelcomeScreen before showing
        // dialogs, logging or enlarging photos.
        context = getActivity();
        // view and context must already be assigned here, because both loadMuseumImage and
        // load_Content read these fields rather than parameters.
        loadMuseumImage(view);
        load_Content(museum);
        return view;
    }


    /**
     * Can be called again with another museum to refresh the name and rebuild the list. It depends
     * on view, context and type set by onCreateView, so calling it before the view exists fails.
     */
    public void load_Content(Museum m) {
        this.museum = m;
        TextView museumName = view.findViewById(R.id.museumName);
        museumName.setText(m.getMuseum_name());
        // The whole list is rebuilt each time, because loadExhibitionList first clears every
        // existing row.
        loadExhibitionList(view, context, m, type);
    }


    /**
     * Shows a spinner while Glide decodes the museum logo into a Bitmap. On success or failure a
     * callback hides the spinner and shows either the loaded image or the no_image_box drawable.
     * The click listener is attached at once, independent of the load.
     */
    private void loadMuseumImage(View view)

    {
        final ImageView background = view.findViewById(R.id.MuseumLogo);

        // The spinner stays visible until one of the two callbacks below hides it.
        view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.VISIBLE);
        // asBitmap is needed because the target receives a Bitmap, which is also kept in
        // museumLogo for enlargement.
        Glide.with(context)
                .load(museum.getLogo())
                .asBitmap()
                .fitCenter()
                .transform(new FitCenter(context))
                .error(R.drawable.no_image_box)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // The load can end after the fragment has left its activity, with no
                        // activity or resources to use.
                        if (!isAdded())
                            return;
                        // Posted to the UI thread because it changes views and decodes a resource.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                // The placeholder is stored in museumLogo too, so after a failed
                                // load the enlarge click shows the placeholder rather than null.
                                museumLogo = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_box);
                                background.setImageBitmap(museumLogo);
                                background.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.GONE);
                        museumLogo = resource;
                        background.setImageBitmap(museumLogo);
                        background.setVisibility(View.VISIBLE);
                    }


                });


        // Passes whatever museumLogo holds at click time, which is null before either callback has
        // run. Enlarging happens only when the host activity is a MuseumWelcomeScreen.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof MuseumWelcomeScreen)
                    ((MuseumWelcomeScreen) context).enlargePhoto(view, museumLogo);
            }
        });

    }

    /**
     * Lazily opens the ORMLite helper on the first call. Later calls return the cached helper,
     * whatever activity they pass.
     */
    public static ORMDatabaseHelper getHelper(Activity activity) {
        if (databaseHelper == null)
            databaseHelper = OpenHelperManager.getHelper(activity, ORMDatabaseHelper.class);
        return databaseHelper;
    }

    /**
     * Static and driven only by its parameters: any view holding R.id.ExhibitionList can be
     * filled. Context must be an Activity, since callbacks and listeners cast it to start
     * activities, run on the UI thread and get the helper.
     */
    protected static void loadExhibitionList(final View view, final Context context, final Museum m, final TYPE type) {

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout exhibitionListLayout = view.findViewById(R.id.ExhibitionList);

        // Clearing first keeps repeated calls from stacking duplicate rows. For a null or empty
        // list, the method returns right after this, leaving the list empty.
        exhibitionListLayout.removeAllViews();

        final List<Exhibition> exhibitionList = m.getExhibitions();

        final String lang =m.getLanguage();
        if (exhibitionList == null || exhibitionList.size() == 0)
            return;

        for (final Exhibition exhibition : exhibitionList) {

            // Inflated with no parent and attached later by addView at the end of the loop.
            final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.exhibition_list_item_layout, null, false);
            final Button sightseerButton = layout.findViewById(R.id.sightsee);

            SimpleRatingBar ratingBar = layout.findViewById(R.id.avg_exhibition_rating);
            ratingBar.setRating(Float.valueOf(exhibition.getGlobal_rating()));


            final TextView exhibitionName = layout.findViewById(R.id.exhibitionName);
            exhibitionName.setText(exhibition.getName());
            // Tapping the exhibition name, like the type label below, forwards to the sightsee
            // button, so the text opens the visit screen.
            exhibitionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sightseerButton.performClick();
                }
            });

            final TextView exhibitionType = layout.findViewById(R.id.exhibitionType);
            exhibitionType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sightseerButton.performClick();
                }
            });

            final ImageView logo = layout.findViewById(R.id.exhibitionImage);
            final ImageButton exhibitionInfo = layout.findViewById(R.id.getInfoButton);


            // request a scaled image sized to the screen unless the URL already carries a size
            if (exhibition.getImage() != null && !exhibition.getImage().contains("width"))
                exhibition.setImage(Uri.parse(exhibition.getImage()).buildUpon()
                        .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(context) / 2))
                        .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(context) / 3))
                        .build()
                        .toString()
                );


            // The URL was rewritten just above through setImage, so the Exhibition object itself
            // now carries the sized URL. For example, on a 1080x1920 screen "img.jpg" becomes
            // "img.jpg?width=540&height=640". Later passes over the same object skip the rewrite
            // because the URL now contains "width". The image is fitted first and then given
            // rounded corners.
            Glide.with(context)
                    .load(exhibition.getImage())
                    .asBitmap()
                    .error(R.drawable.no_image_box)
                    .fitCenter()
                    .transform(new FitCenter(context), new RoundedCornersTransformation(context, 5, 2))
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Decoding the placeholder gives the info dialog a bitmap to
                                    // show even when the exhibition image could not load.
                                    final Bitmap exhibitionLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image_box);

                                    if (e != null) {
                                        e.printStackTrace();
                                    }

                                    logo.setImageBitmap(exhibitionLogo);
                                    // The progress bar is hidden and the image and info button are
                                    // revealed only once loading ends, whichever way it ends.
                                    layout.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    layout.findViewById(R.id.exhibitionImage).setVisibility(View.VISIBLE);
                                    exhibitionInfo.setVisibility(View.VISIBLE);


                                    // The info listener is attached only inside the load
                                    // callbacks. Before the image load finishes, tapping the info
                                    // button or the image does nothing.
                                    exhibitionInfo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ExhibitionDescriptionDialog dialog = new ExhibitionDescriptionDialog((Activity) context);
                                            if (!dialog.isShow()) {
                                                if (context instanceof MuseumWelcomeScreen) {
                                                    // Opens the description dialog with the failure
                                                    // placeholder and logs the request with the museum
                                                    // and exhibition source ids.
                                                    dialog.showDialog(exhibition, exhibitionLogo, type);
                                                    ((MuseumWelcomeScreen) context).addLog(
                                                            LogHelper.createUserButtonObjectInteraction(context
                                                                    , "exhibitionInfoRequest"
                                                                    , m.getSource_id()
                                                                    , "exhibition"
                                                                    , exhibition.getSource_id()
                                                                    , "exhibitionInfoButtonClicked")
                                                    );
                                                }
                                            }

                                        }
                                    });
                                }
                            });

                        }

                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    logo.setImageBitmap(resource);
                                    layout.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    layout.findViewById(R.id.exhibitionImage).setVisibility(View.VISIBLE);
                                    exhibitionInfo.setVisibility(View.VISIBLE);


                                    // Same as the failure path, except that the dialog receives
                                    // the loaded, rounded image.
                                    exhibitionInfo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ExhibitionDescriptionDialog dialog = new ExhibitionDescriptionDialog((Activity) context);
                                            if (!dialog.isShow()) {
                                                if (context instanceof MuseumWelcomeScreen) {
                                                    dialog.showDialog(exhibition, resource, type);
                                                    ((MuseumWelcomeScreen) context).addLog(
                                                            LogHelper.createUserButtonObjectInteraction(context
                                                                    , "exhibitionInfoRequest"
                                                                    , m.getSource_id()
                                                                    , "exhibition"
                                                                    , exhibition.getSource_id()
                                                                    , "exhibitionInfoButtonClicked")
                                                    );
                                                }
                                            }

                                        }
                                    });
                                }
                            });

                        }


                    });

            // The image forwards to the info button, so it opens the same dialog once that
            // listener exists.
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exhibitionInfo.performClick();
                }
            });


            // OBJECT_TYPE hides the label with INVISIBLE, which keeps its space in the row.
            // Otherwise a type of "1" or a null type shows the permanent label. Any other value
            // shows the temporary label with the formatted end date on a second line.
            if (type == TYPE.OBJECT_TYPE) {
                exhibitionType.setVisibility(View.INVISIBLE);
            } else {

                if (exhibition.getType() != null) {
                    if (exhibition.getType().equals("1")) {
                        exhibitionType.setText(context.getString(R.string.Permanent_exhibition));
                    } else {
                        exhibitionType.setText(context.getString(R.string.temporary_exhibition) + "\n " + CustomRecyclerAdapter.getDate(exhibition.getEnd_date()));
                    }
                } else {
                    exhibitionType.setText(context.getString(R.string.Permanent_exhibition));
                }

            }
            // German text gets a smaller button font of 10 units (setTextSize defaults to sp).
            if (lang.equals("de")) sightseerButton.setTextSize(10);

            // findViewById on the button itself returns that same button, since its id is
            // R.id.sightsee.
            sightseerButton.findViewById(R.id.sightsee).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries the exhibition under "e" plus the TYPE, and, from a
                    // MuseumWelcomeScreen, the host's userChangedLang flag.
                    Intent i = new Intent(context, VisitMuseum.class);
                    i.putExtra("e", exhibition);
                    i.putExtra("type", type);
                    if (context instanceof MuseumWelcomeScreen) {
                        i.putExtra("userLangChoose", ((MuseumWelcomeScreen) context).userChangedLang);
                    }

                    // The visit screen starts, with request code 1, only when the language is
                    // non-empty and the host is a MuseumWelcomeScreen. In every other case the tap
                    // does nothing.
                    if (lang.length() != 0) {
                        if (context instanceof MuseumWelcomeScreen) {
                            i.putExtra("lang", lang);
                            ((MuseumWelcomeScreen) context).addLog(
                                    LogHelper.createUserButtonObjectInteraction(context
                                            , "visitExhibitionScreenRequest"
                                            , m.getSource_id()
                                            , "exhibition"
                                            , exhibition.getSource_id()
                                            , "sightseeButtonClicked")
                            );
                            ((Activity) context).startActivityForResult(i, 1);
                        }
                    }

                }

            });

            final ImageButton addExhibitionToFavorite = layout.findViewById(R.id.addToFav);


            try {

                Dao<Favorite, Integer> favoriteDao = getHelper((Activity) context).getFavorite();

                // Looks up this exhibition's favorite row: exhibition_id is the exhibition's
                // source id and art_Source_ID is the fixed exhibition-level id.
                Favorite favExhibition = favoriteDao.queryBuilder().where().eq("exhibition_id", exhibition.getSource_id()).and().eq("art_Source_ID", MuseumWelcomeScreen.EXHIBITION_ADD_TO_FAV_ID).queryForFirst();

                // A missing row is created as not-favorite, so the toggle listener's query below
                // finds a row to flip.
                if (favExhibition == null) {
                    favExhibition = new Favorite(MuseumWelcomeScreen.EXHIBITION_ADD_TO_FAV_ID, false, exhibition.getSource_id(), Favorite.FAVORITE_TYPE.EXHIBITION);
                    favoriteDao.createOrUpdate(favExhibition);
                }


                // The icon reflects the stored state when the row is built.
                if (favExhibition.is_favorite) {
                    addExhibitionToFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione_pelne));
                } else {
                    addExhibitionToFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione_4));
                }


            } catch (SQLException e) {
                e.printStackTrace();
            }


            // Each tap re-reads the row rather than using the object read when the row was built,
            // so it flips the stored state.
            addExhibitionToFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Dao<Favorite, Integer> favoriteDao = getHelper((Activity) context).getFavorite();
                        Favorite favExhibition = favoriteDao.queryBuilder().where().eq("exhibition_id", exhibition.getSource_id()).and().eq("art_Source_ID", MuseumWelcomeScreen.EXHIBITION_ADD_TO_FAV_ID).queryForFirst();
                        // The flip happens in memory here. setExhibitionFavorite then writes it
                        // back with an update on the same two keys.
                        favExhibition.setIs_favorite(!favExhibition.is_favorite());

                        if (favExhibition.is_favorite) {
                            addExhibitionToFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione_pelne));
                        } else {
                            addExhibitionToFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione_4));
                        }

                        setExhibitionFavorite(favExhibition.is_favorite, exhibition.getSource_id(), MuseumWelcomeScreen.EXHIBITION_ADD_TO_FAV_ID, (Activity) context);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Tags each row with the exhibition's database id, not its source id.
            layout.setTag(exhibition.getId());
            exhibitionListLayout.addView(layout);
        }


    }


    /**
     * Writes status into the is_favorite column of every Favorite row whose art_Source_ID and
     * exhibition_id match. It never inserts rows, so with no match the update changes nothing. SQL
     * errors are printed and swallowed, which leaves the icon already switched by the caller.
     */
    public static void setExhibitionFavorite(boolean status, int exhibitionId, int artWorkId, Activity activity) {
        try {
            Dao<Favorite, Integer> favoriteDao = getHelper(activity).getFavorite();
            UpdateBuilder<Favorite, Integer> updateBuilder = favoriteDao.updateBuilder();
            updateBuilder.where().eq("art_Source_ID", artWorkId).and().eq("exhibition_id", exhibitionId);
            updateBuilder.updateColumnValue("is_favorite", status);
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
