/*
 * Robolectric tests of the VisitMuseum activity, each driven through VisitFixture. A test builds
 * the sightsee intent (or one of its own) and opens the activity with visit(), which lets app time
 * pass until the art works or the error message show. It then reads the page the pager shows, the
 * latest dialog or toast, or the rows TestApi.db() holds. The api rule answers exhibition 12 from
 * the fixture JSON, and a test that needs other data replaces that answer before calling visit().
 * Offline cases shut the mock server down after a first visit has filled the database.
 */
package com.alnemex.app.VisitMuseum;

import static com.alnemex.app.TestApi.db;
import static com.alnemex.app.VisitMuseum.VisitFixture.page;
import static com.alnemex.app.VisitMuseum.VisitFixture.sightsee;
import static com.alnemex.app.VisitMuseum.VisitFixture.swipeTo;
import static com.alnemex.app.VisitMuseum.VisitFixture.touch;
import static com.alnemex.app.VisitMuseum.VisitFixture.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.alnemex.app.Database.Model.Favorite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class VisitMuseumTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own TestApi answering
     * /api/exhibition/12, /api/rate/12 and /api/log, and one test's overrides never carry into the
     * next.
     */
    @Rule
    public TestApi api = VisitFixture.api();

    /**
     * The cast throws ClassCastException if the view with this id is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The fixture sends art works 1004, 1005 and 1006 out of sort order, so finding "Guild Sign"
     * on page 0 and "Guild Chest" on page 1 shows that the pager follows the sort order, not the
     * JSON order. The counter reads position + 1 over the count, for example "2/3" after swiping
     * to index 1.
     */
    @Test
    public void artWorksLoadAreStoredAndShowInSortOrderWithCounter() throws Exception {
        VisitMuseum visit = visit(sightsee()).get();
        assertEquals(3, db().getArtWorkDAO().queryForEq("exhibition_id", 12).size());
        assertEquals("1/3", text(page(visit), R.id.artWorkCounter));
        assertEquals("Guild Sign", text(page(visit), R.id.artWorkDescriptionTitle));
        swipeTo(visit, 1);
        assertEquals("2/3", text(page(visit), R.id.artWorkCounter));
        assertEquals("Guild Chest", text(page(visit), R.id.artWorkDescriptionTitle));
    }

    /**
     * The gallery dialog's content view holds the image ViewPager as its first child: two images,
     * opened at index 0. After that, a long press shows the zoomed image, and back must only close
     * the zoom (GONE) without finishing the activity.
     */
    @Test
    public void imageOpensTheGalleryAndALongPressZoomsIt() {
        VisitMuseum visit = visit(sightsee()).get();
        page(visit).findViewById(R.id.themePhoto).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        ViewPager images = (ViewPager) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(0, images.getCurrentItem());
        gallery.dismiss();

        page(visit).findViewById(R.id.themePhoto).performLongClick();
        TestApi.settle(500);
        assertEquals(View.VISIBLE, visit.findViewById(R.id.expanded_image).getVisibility());
        visit.onBackPressed();
        TestApi.settle(500);
        assertEquals(View.GONE, visit.findViewById(R.id.expanded_image).getVisibility());
        assertFalse(visit.isFinishing());
    }

    /**
     * In this environment the player put into videoContainer is a TextView whose text ends with
     * the video id taken from the link. Turning to landscape must show a full-screen dialog, and
     * turning back to portrait must dismiss it while the requested orientation stays portrait.
     */
    @Test
    public void videoButtonCuesTheVideoAndLandscapeGoesFullScreen() {
        ActivityController<VisitMuseum> controller = visit(sightsee());
        VisitMuseum visit = controller.get();
        page(visit).findViewById(R.id.videoButton).performClick();
        TestApi.settle(1000);
        assertTrue(page(visit).findViewById(R.id.videoContainerLayout).isShown());
        TextView player = (TextView) ((ViewGroup) page(visit).findViewById(R.id.videoContainer)).getChildAt(0);
        assertTrue(player.getText().toString().endsWith("Wx2Yz3"));

        Configuration turned = new Configuration(visit.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen.isShowing());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertFalse(fullScreen.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, visit.getRequestedOrientation());
    }

    /**
     * The same video given as a short link must still yield the id Wx2Yz3.
     */
    @Test
    public void aShortVideoLinkCuesItsVideo() {
        api.answer("/api/exhibition/12", VisitFixture.JSON.replace("https://www.youtube.com/watch?v=Wx2Yz3", "https://youtu.be/Wx2Yz3"));
        VisitMuseum visit = visit(sightsee()).get();
        page(visit).findViewById(R.id.videoButton).performClick();
        TestApi.settle(1000);
        TextView player = (TextView) ((ViewGroup) page(visit).findViewById(R.id.videoContainer)).getChildAt(0);
        assertTrue(player.getText().toString().endsWith("Wx2Yz3"));
    }

    @Test
    public void audioGuideWantsAHeadsetThenPlaysPausesAndStopsOnTheNextArtWork() {
        // The media info lets ShadowMediaPlayer prepare this URL with a 60 s duration, and the
        // create listener collects every player the app makes so their states can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:1/1004.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        VisitMuseum visit = visit(sightsee()).get();
        page(visit).findViewById(R.id.playAudioGuideButton).performClick();
        TestApi.settle(500);
        assertEquals(visit.getString(R.string.visit_headset_required), ShadowToast.getTextOfLatestToast());
        assertTrue(players.isEmpty());

        ((AudioManager) visit.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The first attempt, made without a wired headset, must only toast and create no player.
        // Once a headset is on, this play/pause view drives the player through STARTED and PAUSED.
        View playPause = page(visit).findViewById(R.id.audioGuidePlayPause);
        playPause.performClick();
        TestApi.settle(500);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        playPause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        // After a third click, moving to the next art work must release the player, which the
        // shadow reports as END.
        playPause.performClick();
        swipeTo(visit, 1);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void toolbarOpensAlongItsPathAndShowsInfoAndStoresTheFavourite() throws Exception {
        VisitMuseum visit = visit(sightsee()).get();
        View reveal = page(visit).findViewById(R.id.revealButton);
        VisitFixture.openToolbar(visit);
        // Once opened, the reveal button is hidden, and its translation is checked with a
        // tolerance of 1 px. Example: a 48 px button at density 1.0 gives a margin of 16 px and an
        // expected translationX of -64.
        assertEquals(View.INVISIBLE, reveal.getVisibility());
        // the path ends one button width left of where the widened container put the button
        float marginEnd = 16 * visit.getResources().getDisplayMetrics().density;
        assertEquals(-(reveal.getWidth() + marginEnd), reveal.getTranslationX(), 1f);

        // touch() sends raw down and up events rather than performClick, because the toolbar
        // buttons read touch events.
        touch(page(visit).findViewById(R.id.exhibitionInfo));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Guilds and Crafts", text(info.getWindow().getDecorView(), R.id.exhibitionName));
        info.dismiss();

        touch(page(visit).findViewById(R.id.addToFav));
        // The favourite is stored for the art work on the first page, 1004, tied to exhibition 12.
        Favorite favourite = db().getFavorite().queryForEq("art_Source_ID", 1004).get(0);
        assertTrue(favourite.is_favorite);
        assertEquals(12, favourite.getExhibition_id());
    }

    /**
     * The first visit is fully destroyed before the second opens, so any duplicate history row for
     * museum 1 would show up as a count of 2.
     */
    @Test
    public void visitAddsOneHistoryEntryForItsMuseum() throws Exception {
        visit(sightsee()).pause().stop().destroy();
        visit(sightsee());
        assertEquals(1, db().getHistoryDAO().queryForEq("museum_id", 1).size());
    }

    /**
     * The first visit stores the art works. With the server down, the second visit must show the
     * same first page, in sort order, from the database.
     */
    @Test
    public void offlineTheStoredArtWorksShow() throws Exception {
        visit(sightsee()).pause().stop().destroy();
        api.server.shutdown();
        VisitMuseum visit = visit(sightsee()).get();
        assertEquals("1/3", text(page(visit), R.id.artWorkCounter));
        assertEquals("Guild Sign", text(page(visit), R.id.artWorkDescriptionTitle));
    }

    /**
     * An empty "arts" array online gives the no_art_at_all message. With the stored exhibitions
     * deleted and the server down, the message is no_art instead.
     */
    @Test
    public void anExhibitionWithoutArtWorksSaysSoOnlineAndOffline() throws Exception {
        JsonObject empty = new JsonParser().parse(VisitFixture.JSON).getAsJsonObject();
        empty.getAsJsonArray("data").get(0).getAsJsonObject().add("arts", new JsonArray());
        api.answer("/api/exhibition/12", empty.toString());
        VisitMuseum visit = visit(sightsee()).get();
        assertEquals(visit.getString(R.string.no_art_at_all), text(visit.getWindow().getDecorView(), R.id.errorContent));
        assertTrue(visit.findViewById(R.id.errorContent).isShown());

        db().getExhibitionDAO().deleteBuilder().delete();
        api.server.shutdown();
        visit = visit(sightsee()).get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_art), text(visit.getWindow().getDecorView(), R.id.errorContent));
    }

    /**
     * Art id 9999 is not among 1004 to 1006, so the visit falls back to index 0 and shows "1/3".
     */
    @Test
    public void anArtWorkIdNotInTheExhibitionOpensItsFirstArtWork() {
        VisitMuseum visit = visit(sightsee().putExtra("artID", 9999)).get();
        assertEquals("1/3", text(page(visit), R.id.artWorkCounter));
    }

    /**
     * This intent carries only exhibitionID and artID, not the exhibition object the sightsee
     * intent adds. When the server answers 404, the no_art_at_all message must show.
     */
    @Test
    public void aScannedExhibitionTheServerLacksSaysItHasNoArtWorks() {
        api.answer("/api/exhibition/12", new MockResponse().setResponseCode(404));
        VisitMuseum visit = visit(new Intent(RuntimeEnvironment.getApplication(), VisitMuseum.class)
                .putExtra("exhibitionID", 12).putExtra("artID", 1005)).get();
        assertEquals(visit.getString(R.string.no_art_at_all), text(visit.getWindow().getDecorView(), R.id.errorContent));
    }
}
