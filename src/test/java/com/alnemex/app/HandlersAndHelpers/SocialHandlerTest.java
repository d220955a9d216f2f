/*
 * Opens an art-work page of a visit through VisitFixture, opens the share window from its share
 * button and touches each network's icon in turn. Facebook, Twitter and VK must start view intents
 * whose URLs carry the art work's link. Google Plus must start a send intent with the link as its
 * text. Instagram and Pinterest must start nothing and show the available-soon toast instead.
 */
package com.alnemex.app.HandlersAndHelpers;

import static com.alnemex.app.VisitMuseum.VisitFixture.page;
import static com.alnemex.app.VisitMuseum.VisitFixture.popUp;
import static com.alnemex.app.VisitMuseum.VisitFixture.sightsee;
import static com.alnemex.app.VisitMuseum.VisitFixture.touch;
import static com.alnemex.app.VisitMuseum.VisitFixture.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.alnemex.app.VisitMuseum.VisitFixture;
import com.alnemex.app.VisitMuseum.VisitMuseum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialHandlerTest {
    @Rule
    public TestApi api = VisitFixture.api();

    /**
     * The art work's share link that every network's intent must carry.
     */
    static final String LINK = "http://beta.museumshare.example/share/1004?obj=art";

    /**
     * Touches one icon and returns the activity start it caused, or null when it started none.
     */
    Intent share(View window, int network) {
        touch(window.findViewById(network));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareWindowOpensEachNetworkWithTheArtWorksLinkOrSaysAvailableSoon() {
        VisitMuseum visit = visit(sightsee()).get();
        VisitFixture.openToolbar(visit);
        touch(page(visit).findViewById(R.id.shareMe));
        // popUp finds the window through one of its icons, and its root view is where every icon
        // is looked up.
        View window = popUp(R.id.facebookIcons).getRootView();

        Intent facebook = share(window, R.id.facebookIcons);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + LINK, facebook.getDataString());
        assertEquals("https://twitter.com/intent/tweet?text=" + LINK, share(window, R.id.twitterIcon).getDataString());
        Intent googlePlus = share(window, R.id.googlePlusIcon);
        assertEquals(Intent.ACTION_SEND, googlePlus.getAction());
        assertEquals(LINK, googlePlus.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://vk.com/share.php?url=" + LINK, share(window, R.id.vkIcon).getDataString());

        assertNull(share(window, R.id.instagramIcon));
        assertEquals(visit.getString(R.string.available_soon), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the Pinterest check from passing on the toast left by
        // Instagram.
        ShadowToast.reset();
        assertNull(share(window, R.id.pinterestIcon));
        assertEquals(visit.getString(R.string.available_soon), ShadowToast.getTextOfLatestToast());
    }
}
