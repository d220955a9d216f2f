/*
 * Builds AppLog records describing user actions and screen views, and sends batches of them
 * wrapped in an ApiLogEnvelope to the server through ApiHelper. The string constants come in
 * pairs: a source action names what the user did, and a target action names the request that
 * resulted. The factory methods each create an AppLog from the context, a boolean flag and a
 * target action, then fill in the source action, location, source object and target object as
 * their case needs. The flag is true for the user-interaction factories and false for
 * createOnResumeLog and showRatePopUp. The source object type is chosen from the concrete Activity
 * class of the context. sendLog runs the upload off the main thread and empties the envelope once
 * a response arrives.
 */
package com.alnemex.app.Logs;

import android.content.Context;
import android.os.AsyncTask;

import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.GPS.LocationFinder;
import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.SettingsDrawer.Favorites.FavoritesActivity;
import com.alnemex.app.Start;
import com.alnemex.app.VisitMuseum.VisitMuseum;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only static constants and static factory methods, so callers use it without creating an
 * instance.
 */
public class LogHelper {
    public static final String LOG_TAG = "log_tag";
    /**
     * Callers pass this when a log has no related record; setSourceType turns it into 0 before
     * storing it.
     */
    public static final int NO_SOURCE_ID = -1;

    /**
     * Paired with LOG_SA_GO_TO_ART: the SA constant is logged as the source action and its TA
     * partner as the target action of the same AppLog.
     */
    public static final String LOG_TA_GO_TO_ART = "goToArtWorkRequest";
    public static final String LOG_SA_GO_TO_ART = "favoriteRecordClick";

    /**
     * Screen-name constants like this one have no TA partner.
     */
    public static final String LOG_SA_START_APP = "startAppScreen";

    public static final String LOG_SA_MAIN_ACTIVITY_SCREEN = "museumListScreen";
    public static final String LOG_TA_MUSEUM_RECORD = "goToMuseumWelcomeScreenRequest";
    public static final String LOG_SA_MUSEUM_RECORD = "museumRecordClick";
    public static final String LOG_TA_TYPING_TEXT_FIELD = "searchMuseumViaSearchBoxRequest";
    public static final String LOG_SA_TYPING_TEXT_FIELD = "typingInTextField";
    public static final String LOG_TA_FILTER_BUTTON = "FilterMuseumScreenRequest";
    public static final String LOG_SA_FILTER_BUTTON = "FilterMuseumViaCategoryButtonClick";

    public static final String LOG_SA_COLLAPSE_MAP_BUTTON = "collapseMapButtonClick";
    public static final String LOG_TA_COLLAPSE_MAP_BUTTON = "collapseMapRequest";

    public static final String LOG_SA_EXPAND_MAP_BUTTON = "expandMapButtonClick";
    public static final String LOG_TA_EXPAND_MAP_BUTTON = "expandMapRequest";

    public static final String LOG_TA_SETTINGS_DRAWER_BUTTON = "settingsDrawerRequestOpen";
    public static final String LOG_SA_SETTINGS_DRAWER_BUTTON = "settingsDrawerButtonClick";

    public static final String LOG_SA_INFO_TAB_BUTTON = "infoTabButtonClick";
    public static final String LOG_TA_INFO_TAB_BUTTON = "showMuseumInfoViewRequest";

    public static final String LOG_SA_EXHIBITION_TAB_BUTTON = "exhibitionTabButtonClick";
    public static final String LOG_TA_EXHIBITION_TAB_BUTTON = "showMuseumExhibitionViewRequest";

    public static final String LOG_SA_CONTACT_TAB_BUTTON = "contactTabButtonClick";
    public static final String LOG_TA_CONTACT_TAB_BUTTON = "showMuseumContactViewRequest";

    public static final String LOG_SA_UPCOMING_EVENTS_BUTTON = "upcomingEventsButtonClick";
    public static final String LOG_TA_SETTINGS_DRAWER_UPCOMING_EVENTS = "goToUpcomingEventsScreenRequest";

    public static final String LOG_SA_EXHIBITION_INFO_BUTTON = "exhibitionInfoButtonClicked";
    public static final String LOG_TA_EXHIBITION_INFO_BUTTON = "exhibitionInfoRequest";

    public static final String LOG_SA_MUSEUM_SCREEN = "museumDescriptionScreen";

    public static final String LOG_SA_FIND_LOCATION_SCREEN = "findLocationScreen";

    public static final String LOG_SA_BACK_BUTTON = "backButtonClick";
    public static final String LOG_TA_BACK_BUTTON = "goToPreviousScreenRequest";

    public static final String LOG_SA_CONFIRM_LOCATION_BUTTON = "confirmLocationButtonClick";
    public static final String LOG_TA_CONFIRM_LOCATION_BUTTON = "goToMuseumListScreenRequest";

    public static final String LOG_SA_BACK_TO_LOCATION_SCREEN = "backToLocationButtonClick";
    public static final String LOG_TA_BACK_TO_LOCATION_SCREEN = "goToFindMyLocationScreenRequest";

    public static final String LOG_SA_QRBUTTON = "qrButtonClick";
    public static final String LOG_TA_QRBUTTON_CLICK = "qrScannerOpenRequest";

    public static final String LOG_SA_QR_SCAN = "artScanned";
    public static final String LOG_TA_QR_SCAN = "scanArtRequest";
    public static final String LOG_TA_WRONG_QR_CODE = "wrongQrScanRequest";

    public static final String LOG_SA_MUSEUM_WWW_HYPERLINK = "museumWebsiteHyperlinkClick";
    public static final String LOG_TA_MUSEUM_WWW_HYPERLINK = "museumWebsiteHyperlinkRequest";

    public static final String LOG_SA_MUSEUM_PHONE_NUMBER_AUTOLINK = "museumPhoneNumberClick";
    public static final String LOG_TA_MUSEUM_PHONE_NUMBER_AUTOLINK = "museumPhoneNumberRequest";

    public static final String LOG_SA_EXPAND_EVENT = "expandEventContentButtonClick";
    public static final String LOG_TA_EXPAND_EVENT = "expandEventContentRequest";

    public static final String LOG_SA_COLLAPSE_EVENT = "collapseEventContentButtonClick";
    public static final String LOG_TA_COLLAPSE_EVENT = "collapseEventContentRequest";

    /**
     * Differs from LOG_SA_EXHIBITION_INFO_BUTTON only by the missing "ed" suffix, so the two
     * produce distinct source actions in the logs.
     */
    public static final String LOG_SA_EXHIBITION_INFO = "exhibitionInfoButtonClick";
    public static final String LOG_TA_EXHIBITION_INFO = "exhibitionInfoScreenRequest";

    public static final String LOG_SA_EXHIBITION_SIGHTSEE_BUTTON = "sightseeButtonClicked";
    public static final String LOG_TA_EXHIBITION_SIGHTSEE_BUTTON = "visitExhibitionScreenRequest";

    public static final String LOG_SA_ART_CHANGE = "artSliderSlide";
    public static final String LOG_TA_ART_CHANGE = "newArtRequest";

    public static final String LOG_SA_ART_SLIDER_OPEN = "artPhotoClicked";
    public static final String LOG_TA_ART_SLIDER_OPEN = "artPhotoSliderOpenRequest";

    public static final String LOG_SA_ART_SLIDER_CLOSE = "artPhotoSliderClose";
    public static final String LOG_TA_ART_SLIDER_CLOSE = "sliderCloseRequest";

    public static final String LOG_SA_ART_VIDEO_BUTTON = "videoPlayerButtonClick";
    public static final String LOG_TA_ART_VIDEO_BUTTON = "videoPlayerScreenRequest";

    public static final String LOG_SA_SHARE_VIA_FACEBOOK = "shareByFacebookButtonClicked";
    public static final String LOG_TA_SHARE_VIA_FACEBOOK = "shareByFacebookRequest";

    public static final String LOG_SA_SHARE_VIA_TWITTER = "shareByTwitterButtonClicked";
    public static final String LOG_TA_SHARE_VIA_TWITTER = "shareByTwitterButtonRequest";

    public static final String LOG_SA_SHARE_VIA_GPLUS = "shareByGooglePlusButtonClicked";
    public static final String LOG_TA_SHARE_VIA_GPLUS = "shareByGooglePlusButtonRequest";

    public static final String LOG_SA_SHARE_VIA_VKONTAKTE = "shareByVkontakteButtonClicked";
    public static final String LOG_TA_SHARE_VIA_VKONTAKTE = "shareByVkontakteRequest";

    public static final String LOG_SA_ART_TOOLBAR_SHARE_BUTTON = "toolbarShareButtonClicked";
    public static final String LOG_TA_ART_TOOLBAR_SHARE_BUTTON = "showSharePopUpRequest";

    public static final String LOG_SA_ART_TOOLBAR_RATE_EXHIBITION_BUTTON = "rateExhibitionButtonClicked";
    public static final String LOG_TA_ART_TOOLBAR_RATE_EXHIBITION_BUTTON = "showRateExhibitionPopupRequest";

    public static final String LOG_SA_RATING_BAR = "ratingBarClick";

    public static final String LOG_SA_ART_TOOLBAR_FAVORITE_ADD = "addToFavoriteButtonClick";
    public static final String LOG_TA_ART_TOOLBAR_FAVORITE_ADD = "addToFavoriteButtonRequest";

    public static final String LOG_SA_ART_TOOLBAR_FAVORITE_REMOVE = "removeFormFavoriteButtonClick";
    public static final String LOG_TA_ART_TOOLBAR_FAVORITE_REMOVE = "removeFormFavoriteRequest";

    public static final String LOG_SA_ART_REVEAL_TOOLBAR_BUTTON = "revealUserToolbarButtonClick";
    public static final String LOG_TA_ART_REVEAL_TOOLBAR_BUTTON = "revealUserToolbarRequest";

    public static final String LOG_SA_LANGUAGE_CHANGE = "changeLanguageRecordSelected";
    public static final String LOG_TA_LANGUAGE_CHANGE = "changeAppLanguageRequest";

    public static final String LOG_SA_AUDIO_GUIDE_PLAYER = "AudioGuidePlayerButtonClick";
    public static final String LOG_TA_AUDIO_GUIDE_PLAYER = "showAudioGuidePlayer";

    public static final String LOG_SA_PUSH_NOTIFICATION_ENABLE = "pushNotificationCheckboxCheck";
    public static final String LOG_TA_PUSH_NOTIFICATION_ENABLE = "pushNotifiactionEnable";

    public static final String LOG_SA_PUSH_NOTIFICATION_DISABLE = "pushNotificationCheckboxUnCheck";
    public static final String LOG_TA_PUSH_NOTIFICATION_DISABLE = "pushNotificationDisable";

    public static final String LOG_SA_HEADSET_REQUIRED_DISABLE = "headsetRequiredCheckboxUnCheck";
    public static final String LOG_TA_HEADSET_REQUIRED_DISABLE = "headsetRequiredDisable";

    public static final String LOG_SA_HEADSET_REQUIRED_ENABLE = "headsetRequiredCheckboxCheck";
    public static final String LOG_TA_HEADSET_REQUIRED_ENABLE = "headsetRequiredEnable";

    public static final String LOG_SA_SETTINGS_SCREEN = "settingsScreen";

    public static final String LOG_TA_NEW_IMAGE = "newArtImageRequest";

    public static final String LOG_SA_QR_SCREEN = "qrCodeScreen";

    /**
     * SA - source action
     * TA- Target Action
     */
    public static final String LOG_ART = "art";
    /**
     * Object type names passed to setSource or setTarget; below, LOG_MUSEUM, LOG_ART and LOG_RATE
     * are used as the source type.
     */
    public static final String LOG_MUSEUM = "museum";
    public static final String LOG_EXHIBITION = "exhibition";
    public static final String LOG_IMAGE = "image";
    public static final String LOG_RATE = "rate";
    public static final String LOG_EVENT = "event";
    /**
     * Holds the same string as LOG_SA_FILTER_BUTTON, so logs made with either constant cannot be
     * told apart.
     */
    public static final String LOG_SA_FILTER = "FilterMuseumViaCategoryButtonClick";
    public static final String LOG_SA_HISTORY_RECORD = "goToMuseumButtonClicked";
    public static final String LOG_TA_HISTORY_RECORD = "goToMuseumRequest";
    public static final String LOG_SA_HISTORY_SCREEN = "historyScreen";
    public static final String NEWS_SCREEN = "newsScreen";
    public static final String NEWS_UPCOMING_EVENT = "upcomingEventsScreen";
    public static final String LOG_ART_SCREEN = "SightseeExhibitionScreen";
    public static final String FAVORITES_SCREEN = "favoritesScreen";

    /**
     * use to user interace with typing
     *
     * @param context
     * @return
     */
    public static AppLog createUserTypeInteraction(Context context, String targetAction) {
        // No source object is set here, unlike the button factories, because setSourceType is not
        // called; the source action is always the typing constant.
        AppLog log = new AppLog(context, true, targetAction);
        log.setSourceAction(LOG_SA_TYPING_TEXT_FIELD);
        log.setLocation(context);
        return log;
    }

    /**
     * use to user interace with button is stand alone action, where task is detected
     * (those without specyfying any target object )
     *
     * @param context
     * @param targetAction
     * @param sourceRowId
     * @param sourceAction
     * @return
     */
    public static AppLog createButtonClickLog(Context context, String targetAction, int sourceRowId, String sourceAction) {
        // The source object type comes from the Activity class of the context via setSourceType,
        // and no target object is set.
        AppLog log = new AppLog(context, true, targetAction);
        log.setSourceAction(sourceAction);
        log.setLocation(context);
        return setSourceType(log, context, sourceRowId);
    }

    /**
     * Like createButtonClickLog but also records the object acted on; setTarget runs after
     * setSourceType so both source and target are filled in the returned log.
     */
    public static AppLog createUserButtonObjectInteraction(Context context, String targetAction, int sourceRowId, String targetName, int targetRowId, String sourceAction) {
        AppLog log = new AppLog(context, true, targetAction);
        log.setLocation(context);
        log.setSourceAction(sourceAction);
        log = setSourceType(log, context, sourceRowId);
        log.setTarget(targetName, targetRowId);
        return log;
    }


    /**
     * The source is always the rate type with the given row id, whatever Activity the context is,
     * so setSourceType is not used.
     */
    public static AppLog createUserExhibitionRateInteraction(Context context, int sourceRowId) {
        AppLog log = new AppLog(context, true, LOG_TA_ART_TOOLBAR_RATE_EXHIBITION_BUTTON);
        log.setSourceAction(LOG_SA_RATING_BAR);
        log.setLocation(context);
        log.setSource(LOG_RATE, sourceRowId);
        return log;
    }


    /**
     * Shares its target action with createUserExhibitionRateInteraction; it differs in passing
     * false as the flag and in setting no source action.
     */
    public static AppLog showRatePopUp(Context context, int sourceRowId) {
        AppLog log = new AppLog(context, false, LOG_TA_ART_TOOLBAR_RATE_EXHIBITION_BUTTON);
        log.setLocation(context);
        log.setSource(LOG_RATE, sourceRowId);
        return log;
    }

    /**
     * Used for screen views: no source action is set, the source type depends on the Activity, and
     * the location may be skipped by setLocationType.
     */
    public static AppLog createOnResumeLog(Context context, int sourceRowId, String target) {
        AppLog log;
        log = new AppLog(context, false, target);
        log = setSourceType(log, context, sourceRowId);
        log = setLocationType(log, context);
        return log;
    }

    // Location screens and the start screen are logged without a location
    private static AppLog setLocationType(AppLog appLog, Context context) {
        // Both checks must fail for the location to be recorded; a LocationFinder or Start context
        // returns the log unchanged.
        if (!(context instanceof LocationFinder) && !(context instanceof Start)) {
            appLog.setLocation(context);
        }
        return appLog;
    }

    private static AppLog setSourceType(AppLog appLog, Context context, int sourceRowId) {
        // For example, a MainActivity context with sourceRowId -1 ends up calling
        // setSource(LOG_MUSEUM, 0); any other id passes through unchanged.
        sourceRowId = NO_SOURCE_ID == sourceRowId ? 0 : sourceRowId;
        // Contexts that are none of these four Activity classes get no source at all, and the row
        // id is dropped.
        if (context instanceof MuseumWelcomeScreen || context instanceof MainActivity) {
            appLog.setSource(LOG_MUSEUM, sourceRowId);
        } else if (context instanceof VisitMuseum || context instanceof FavoritesActivity) {
            appLog.setSource(LOG_ART, sourceRowId);
        }
        return appLog;
    }

    /**
     * logList is shared with the callback: its entries are cleared only after the server answers,
     * so callers can keep adding to the same envelope between sends.
     */
    public static void sendLog(final Context context, final ApiLogEnvelope logList) {
        // The raw AsyncTask only runs ApiHelper.sendLog on a background thread; its result is
        // always null and nothing is done after execution.
        AsyncTask sendLogTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                ApiHelper.sendLog(new Callback<ApiLogEnvelope>() {

                    @Override
                    public void onResponse(Call<ApiLogEnvelope> call, Response<ApiLogEnvelope> response) {
                        // Retrofit calls onResponse for any HTTP response, including error status
                        // codes, so the batch is dropped whenever the server replies at all.
                        logList.clearData();
                    }

                    // On a network or conversion failure the data is kept, so the next sendLog
                    // call sends these entries again together with any new ones.
                    @Override
                    public void onFailure(Call<ApiLogEnvelope> call, Throwable t) {
                    }
                }, context, logList);
                return null;
            }
        };

        // The emptiness check runs on the calling thread when sendLog is called; an empty envelope
        // starts no task and makes no request.
        if (!logList.getData().isEmpty()) {
            sendLogTask.execute();
        }
    }

}
