/*
 * Shows the info page of a museum or exhibit object inside the welcome screen pager, and lets the
 * user switch its language. onCreateView reads the Museum and page type from the arguments,
 * inflates the layout for that type and calls load_museum_content. That method fills in the
 * rating, the name, the Glide-loaded logo, amenity icons from ORMLite rows, HTML text and language
 * flags fetched through ApiHelper. Releasing a touch on a flag shows the shared progress dialog
 * and passes the language to the host MuseumWelcomeScreen. translate() later takes a reloaded
 * Museum, refills the same view and dismisses the dialog, so onCreateView must have run first. The
 * database helper is opened lazily and released in onDestroy.
 */
package com.alnemex.app.MuseumWelcomeScreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.AvailableLanguagesEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Database.Model.MuseumAmenities;
import com.alnemex.app.FontsTextViews.FontAwesomeTextView;
import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MuseumInfoFragment extends Fragment {

    boolean userChangedLang;
    /**
     * Current language code, compared with each flag's language id so that touches on the active
     * flag are ignored.
     */
    String lang;

    ORMDatabaseHelper databaseHelper = null;

    /**
     * Last loaded logo or its placeholder, passed to enlargePhoto on click; it stays null until
     * Glide calls back.
     */
    Bitmap museumLogo;
    Context context;
    Dao<MuseumAmenities, Integer> museumAmenitiesIntegerDao = null;
    Museum museum;
    View view;
    /**
     * Language codes from the latest response with data, kept across reloads so that a later empty
     * response still wires the flags.
     */
    List<String> translated;
    /**
     * One dialog per created view: a flag release shows it, and translate() or the check at the
     * end of load_museum_content dismisses it.
     */
    ProgressDialog translating;
    boolean amenitiesTabVisibility = false;
    String chooseLang = "";
    FragmentCommunication fragmentCommunication;
    Button exhibitionButton, infoButton, contactButton;
    final String ENGLISH_LANGUAGE = "en";
    final String BRITISH_ENGLISH_LANGUAGE = "en_gb";
    final String AMERICAN_ENGLISH_LANGUAGE = "en_us";
    /**
     * Chooses the layout in onCreateView and which fields setHtmlFields and checkIfTranslated
     * fill.
     */
    MuseumWelcomeScreen.TYPE type;

    /**
     * The framework recreates fragments through this no-argument constructor, so all input comes
     * from getArguments().
     */
    public MuseumInfoFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are required here; the pager adapter puts them under the keys "museum" and
        // "type".
        museum = getArguments().getParcelable("museum");
        type = (MuseumWelcomeScreen.TYPE) getArguments().getSerializable("type");
        if(type == MuseumWelcomeScreen.TYPE.MUSEUM_TYPE){
            view = inflater.inflate(R.layout.museum_welcome_screen_museum_info_fragment, container, false);
        }  else if(type == MuseumWelcomeScreen.TYPE.OBJECT_TYPE){
            view = inflater.inflate(R.layout.museum_welcome_screen_object_info_fragment, container, false);
        }
        // Starts from the museum's own language, so its flag does not react until another one is
        // chosen.
        lang = museum.getLanguage();
        context = getActivity();
        translating = new ProgressDialog(context);

        load_museum_content(view);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Refills the view from onCreateView with the new museum. This repeats the language request,
     * the logo load and the amenity query, and then dismisses the dialog if it is still showing.
     */
    public void translate(Museum museum){
        this.museum = museum;
        load_museum_content(view);
        if(translating.isShowing()) {
            translating.dismiss();
        }

    }
    /**
     * Populates every part of the page from the museum field. It runs on first creation and again
     * on each translate(), so each step sets visibility or text without reading earlier state.
     */
    private void load_museum_content(final View view) {

        checkIfTranslated(view);
        TextView museumRating = view.findViewById(R.id.museumGlobalRating);
        // The rating string is parsed with Float.valueOf: "0" or "0.0" leaves the layout's text,
        // while a non-numeric value throws NumberFormatException.
        if (museum.getRating() != null && (Float.valueOf(museum.getRating()) != 0)) {
            museumRating.setText(museum.getRating());
            amenitiesTabVisibility = true;
        }
        TextView museumName = view.findViewById(R.id.museumName);
        museumName.setText(museum.getMuseum_name());
        final ImageView background = view.findViewById(R.id.MuseumLogo);

        // The spinner stays visible until one of the two Glide callbacks hides it.
        view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.VISIBLE);

        // Loads into a SimpleTarget rather than straight into the ImageView, so the bitmap can
        // also be kept in museumLogo for the enlarge click.
        Glide.with(context).
                load(museum.getLogo()).
                asBitmap().fitCenter().transform(new FitCenter(context)
                ).
                error(R.drawable.no_image_box).
                into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(final Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // The load can end after the fragment has left its activity, with no
                        // activity or resources to use.
                        if (!isAdded())
                            return;
                        // On failure the placeholder resource is decoded into a Bitmap, so that a
                        // click still has something to enlarge.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                museumLogo = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_box);
                                background.setImageBitmap(museumLogo);
                                background.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The success path touches the views directly; the failure path routes its
                        // work through runOnUiThread.
                        view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.GONE);
                        museumLogo = resource;
                        background.setImageBitmap(museumLogo);
                        background.setVisibility(View.VISIBLE);
                    }
                });

        // Reads museumLogo at click time, so it passes null if the load hasn't finished; it does
        // nothing unless the host is a MuseumWelcomeScreen.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof MuseumWelcomeScreen) {
                    ((MuseumWelcomeScreen) context).enlargePhoto(view, museumLogo);
                }
            }
        });

        try {
            // The DAO comes from the lazily opened helper, which needs the view's context to exist
            // already.
            museumAmenitiesIntegerDao = getHelper().getMuseumAmenitiesDAO();
            // Selects the amenity rows whose museum_id column equals the museum's source id.
            List<MuseumAmenities> amenitiesList = museumAmenitiesIntegerDao.queryBuilder().where().eq("museum_id", museum.getSource_id()).query();
            // With no rows the whole amenities tab is hidden.
            if (amenitiesList.isEmpty()) {
                view.findViewById(R.id.amenitiesRatingTab).setVisibility(View.GONE);
            }

            // Each known code makes its own icon visible, so duplicate rows only repeat the same
            // call and codes with no case are skipped.
            for (MuseumAmenities ma : amenitiesList) {
                Log.d("dev", "code: "+ma.getCode());
                switch (ma.getCode()){
                    case "HANDICAP": {
                        view.findViewById(R.id.handicapAmenities).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "BICYCLEPARKING": {
                        view.findViewById(R.id.bicycleParking).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "PARKING": {
                        view.findViewById(R.id.parking).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "WIFI": {
                        view.findViewById(R.id.wifi).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "FREEADMISSION": {
                        view.findViewById(R.id.freeEntrance).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "CCPAYMENT": {
                        view.findViewById(R.id.cardPayment).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "DOGFRIENDLY": {
                        view.findViewById(R.id.animalFriendly).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "TOURISTINFO": {
                        view.findViewById(R.id.touristicInfo).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "ELEVATOR": {
                        view.findViewById(R.id.elevator).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "TASTING": {
                        view.findViewById(R.id.tasting).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "MILTIMEDIAL": {
                        view.findViewById(R.id.mutlimedia).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "MULTILINGUAL": {
                        view.findViewById(R.id.languages).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "CLOAKROOM": {
                        view.findViewById(R.id.cloakroom).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "RESTAURANT": {
                        view.findViewById(R.id.barRestaurant).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "PUBLICTRANSPORT": {
                        view.findViewById(R.id.urban).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "DISABLEDBATHROOM": {
                        view.findViewById(R.id.handicapToilet).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "CHANGINGTABLE": {
                        // The glyph text is built from a code point with Character.toChars, which
                        // gives two chars (a surrogate pair) for values above 0xFFFF.
                        FontAwesomeTextView changeTable = view.findViewById(R.id.changingTable);
                        view.findViewById(R.id.changingTable).setVisibility(View.VISIBLE);

                        changeTable.setText(new String(Character.toChars(0x1F6BC)));
                        break;
                    }
                    case "BOOKSTORE": {
                        view.findViewById(R.id.bookStore).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "TOILET": {
                        FontAwesomeTextView toilet = view.findViewById(R.id.toilet);
                        view.findViewById(R.id.toilet).setVisibility(View.VISIBLE);

                         toilet.setText(new String(Character.toChars(0x1F6BE)));
                        break;
                    }
                    case "CONFERENCEROOM": {
                        view.findViewById(R.id.conferenceRoom).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "LIBRARY": {
                        view.findViewById(R.id.library).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "VISUALYIMPAIREDMODELS": {
                        view.findViewById(R.id.blindAmenities).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "SIGNLANGUAGE": {
                        view.findViewById(R.id.signLang).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "AUDIODESCRIPTION": {
                        view.findViewById(R.id.audiodescription).setVisibility(View.VISIBLE);
                        break;
                    }
                    case "AUDIOGUIDE": {
                        view.findViewById(R.id.audioguide).setVisibility(View.VISIBLE);
                        break;
                    }

                    case "SHOP": {
                        view.findViewById(R.id.souvenirs).setVisibility(View.VISIBLE);
                        break;
                    }

                    case "COFFEESHOP": {
                        view.findViewById(R.id.coffeeShop).setVisibility(View.VISIBLE);
                        break;
                    }

                    case "SMOKINGROOM": {
                        FontAwesomeTextView smoke = view.findViewById(R.id.smokingRoom);
                        view.findViewById(R.id.smokingRoom).setVisibility(View.VISIBLE);
                        //128684
                        smoke.setText(new String(Character.toChars(0x1F6AC)));
                        break;
                    }

                    case "CHILD": {
                        view.findViewById(R.id.childPlace).setVisibility(View.VISIBLE);
                        break;
                    }

                }
            }
            // Set once the loop finishes, whether or not any rows matched.
            amenitiesTabVisibility = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The flag is still false only when no nonzero rating was shown and the query threw; only
        // then is the dialog closed here, otherwise translate() closes it after this returns.
        if (!amenitiesTabVisibility && translating.isShowing()) {
            translating.dismiss();
        }
    }

    /**
     * Posts the available-languages request, then fills the HTML fields and, for objects, the
     * exhibition list right away without waiting for the response; the flags are wired later in
     * the callback.
     */
    private void checkIfTranslated(final View view){

        // Called from onCreateView on the UI thread, runOnUiThread runs this at once; the network
        // reply still comes back asynchronously.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                ApiHelper.getAvailableLanguages(new Callback<AvailableLanguagesEnvelope>() {
                    @Override
                    public void onResponse(Call<AvailableLanguagesEnvelope> call, Response<AvailableLanguagesEnvelope> response) {
                        // The reply can come after the fragment has left its activity, when
                        // getResources and getString would throw.
                        if(isAdded()) {
                            AvailableLanguagesEnvelope envelope = response.body();
                            ImageButton v;
                            // When the body (an error status) or its data is null, the list from an
                            // earlier response is kept; with none yet the flags keep their defaults.
                            if (envelope != null && envelope.getData() != null) {
                                translated = envelope.getData();
                            }
                            if (translated == null)
                                return;

                            // Each code has '-' replaced by '_' to find a view id by name, so
                            // "de-DE" is looked up as de_DE; getIdentifier returns 0 for names not
                            // in the package, findViewById then returns null and that code is
                            // skipped.
                            for (String t : translated) {
                                final String langID = t;
                                final String appID = t.replace("-", "_");
                                int id = getResources().getIdentifier(t.replace("-", "_"), "id", context.getPackageName());
                                v = view.findViewById(id);
                                if (v != null) {
                                    // Picks the flag drawable for the codes listed; other codes
                                    // keep the layout's image but still get the listeners.
                                    switch (appID) {
                                        case "pl_PL": {
                                            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pl_2));
                                            break;
                                        }
                                        case "en_GB": {
                                            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gb_2));
                                            break;
                                        }
                                        case "en_US": {
                                            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.usa));
                                            break;
                                        }
                                        case "de_DE": {
                                            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.de_2));
                                            break;
                                        }
                                        case "uk_UA": {
                                            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ua_2));
                                            break;
                                        }
                                        case "ru_RU": {
                                            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ru_2));
                                            break;
                                        }
                                        case "by_BE": {
                                            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.by_2));
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                    // Language switching is handled on touch release
                                    v.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // langID keeps the API's hyphenated form, so it is
                                            // compared with lang in that form and not the
                                            // underscore form used for the id.
                                            if (!lang.equals(langID)) {
                                                // Highlights on press and clears it on release or on
                                                // any other action such as a move or cancel.
                                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                                                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                                    v.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                                                    translating.setMessage(getString(R.string.translating));
                                                    translating.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                    translating.show();
                                                    // lang is updated before the request, so further
                                                    // taps on the same flag are ignored while the reload
                                                    // runs.
                                                    lang = langID;
                                                    chooseLang = langID;
                                                    // The host gets the choice and the request for the
                                                    // new language; if the context isn't a
                                                    // MuseumWelcomeScreen, the dialog stays up and no
                                                    // request is made.
                                                    if(context instanceof MuseumWelcomeScreen){
                                                        ((MuseumWelcomeScreen) context).userChangedLang = true;
                                                        ((MuseumWelcomeScreen) context).chooseLang = chooseLang;
                                                        ((MuseumWelcomeScreen) context).lang = chooseLang;
                                                        ((MuseumWelcomeScreen) context).allowCommunication = true;
                                                        ((MuseumWelcomeScreen) context).getDataFromApi(lang);
                                                    }
                                                } else {
                                                    v.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                                                }
                                            }

                                            // Returning false lets the button's own touch handling
                                            // still run.
                                            return false;
                                        }
                                    });

                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AvailableLanguagesEnvelope> call, Throwable t) {

                    }
                },context,museum.getSource_id());
            }
        });
        // Runs while the language request is still pending.
        setHtmlFields(view);
        // Object pages have no exhibition tab, so their exhibition list is built into this page's
        // view by the static helper.
        if(type == MuseumWelcomeScreen.TYPE.OBJECT_TYPE){
            MuseumExhibitionFragment.loadExhibitionList(view, context, museum, type);
        }

    }


    /**
     * Description and opening hours are treated as HTML, with each "\n" turned into "<br>" because
     * fromHtml collapses raw line breaks. Both getters are dereferenced directly, so neither may
     * return null. Before API 24 (N) the one-argument fromHtml is used, and opening hours are set
     * and made link-clickable only for museum pages.
     */
    private void setHtmlFields(View view) {
        RobotoRegularTextView description = view.findViewById(R.id.description);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        TextView open_hours = view.findViewById(R.id.open_hours);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            description.setText(Html.fromHtml(museum.getDescription().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));

            open_hours.setText(Html.fromHtml(museum.getOpening_hours().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            description.setText(Html.fromHtml(museum.getDescription().replaceAll("\n", "<br>")));
            if(type == MuseumWelcomeScreen.TYPE.MUSEUM_TYPE){
                open_hours.setMovementMethod(LinkMovementMethod.getInstance());
                open_hours.setText(Html.fromHtml(museum.getOpening_hours().replaceAll("\n", "<br>")));
            }

        }
    }

    /**
     * Opens the helper on first use with the view's context. OpenHelperManager counts its users,
     * so each getHelper that creates it pairs with one releaseHelper in onDestroy.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(view.getContext(), ORMDatabaseHelper.class);

        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only a helper this fragment opened; clearing the field lets a later getHelper
        // open a new one.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
