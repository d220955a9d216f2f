/*
 * Drives the push-message path end to end under Robolectric. deliver() hands a message intent to
 * whichever service the manifest registers for the messaging action. The tests then read the
 * notification posted under id 0, and openMessage() replays that notification's saved intent into
 * PushNotificationActivity. Images come from the TestApi mock server: either the icon URL the
 * message carries or, with no icon, the app logo fetched through the server acting as an HTTP
 * proxy. The proxy system properties are cleared after every test.
 */
package com.alnemex.app.SettingsDrawer.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.app.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.alnemex.app.Start;
import com.alnemex.app.TestApi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Rule
    public TestApi api = new TestApi().answer("/api/log", "{}");
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noProxy() {
        // Set by withoutIconItShowsTheAppLogo; left in place, they would send later tests' HTTP
        // traffic through the proxy too.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A small PNG as the server answers an image. */
    static MockResponse png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 x 40 all-black RGB image written as PNG; the Content-Type header lets the image
        // loader take the body as an image.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    /** Starts the service the manifest registers for action, as the push service does, with these extras. */
    void deliver(String action, Intent extras) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtras(extras);
        // Resolving by intent follows whatever service the manifest declares; the manifest must
        // declare one for this action in the app's package, or resolveService returns null.
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
        // Robolectric's create() only runs onCreate, so onStartCommand is called directly with
        // start id 1, as for a first start.
        service.onStartCommand(intent, 0, 1);
    }

    /** Delivers a message and opens its notification, as the user does. */
    Activity openMessage(String icon) throws Exception {
        Intent message = new Intent().putExtra("title", "Night at the museum").putExtra("body", "Open until midnight.");
        // With a null icon the extra is left out entirely, which is the no-icon case
        // withoutIconItShowsTheAppLogo needs.
        if (icon != null) message.putExtra("icon", icon);
        deliver("com.google.firebase.MESSAGING_EVENT", message);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The saved intent inside the PendingIntent is what a tap on the notification would
        // launch.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        Activity activity = Robolectric.buildActivity(PushNotificationActivity.class, opened).setup().get();
        // Gives the activity time to load its image from the mock server before assertions run.
        TestApi.settle(1500);
        return activity;
    }

    @Test
    public void messageWithTitleBodyAndIconShowsANotification() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("title", "Night at the museum")
                .putExtra("body", "Open until midnight.").putExtra("icon", "http://example/icon.png"));

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Night at the museum", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open until midnight.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PushNotificationActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothingAndASecondPushOpensItsOwnContent() throws Exception {
        Bundle data = new Bundle();
        data.putString("museum", "1");
        deliver("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("data", data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message whose only extra is a data bundle posts no notification at id 0.
        assertNull(shadowOf(nm).getNotification(0));

        deliver("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("title", "Night at the museum").putExtra("body", "1"));
        deliver("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("title", "Closed on Monday").putExtra("body", "2"));
        // After two pushes, id 0 holds the second one, and its intent must carry the second
        // PushNotificationItem, not the first push's.
        Intent opened = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Closed on Monday", ((PushNotificationItem) opened.getParcelableExtra("pushNotification")).getTitle());
    }

    @Test
    public void openingItShowsTitleBodyAndIcon() throws Exception {
        api.answer("/icon.png", png());
        Activity push = openMessage(api.server.url("/icon.png").toString());

        assertEquals("Night at the museum", ((TextView) push.findViewById(R.id.pushNotificationTitle)).getText().toString());
        assertEquals("Open until midnight.", ((TextView) push.findViewById(R.id.pushNotificationBody)).getText().toString());
        // One request shows the icon was fetched once; the GlideDrawable shows it reached the logo
        // view through Glide.
        assertEquals(1, api.requests("/icon.png").size());
        assertTrue(((ImageView) push.findViewById(R.id.pushNotificationLogo)).getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void withoutIconItShowsTheAppLogo() throws Exception {
        // The logo's host is reached through the test server as an HTTP proxy (its requests have path "/").
        api.answer("/", png());
        // Standard Java proxy properties, so the logo request made to another host reaches the
        // mock server and carries its full URL in the request line, as proxied HTTP requests do.
        System.setProperty("http.proxyHost", api.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(api.server.getPort()));
        Activity push = openMessage(null);

        assertEquals("GET http://beta.museumguide.example/images/logo.png HTTP/1.1", api.requests("/").get(0).getRequestLine());
        assertTrue(((ImageView) push.findViewById(R.id.pushNotificationLogo)).getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void longPressOnTheLogoZoomsIt() throws Exception {
        api.answer("/icon.png", png());
        Activity push = openMessage(api.server.url("/icon.png").toString());

        push.findViewById(R.id.pushNotificationLogo).performLongClick();
        TestApi.settle(1000);
        // isShown also requires every ancestor to be visible, so this checks that the zoomed view
        // is really on screen.
        assertTrue(push.findViewById(R.id.pushNotificationExpandPhoto).isShown());
    }

    @Test
    public void startButtonOpensTheAppFromStart() throws Exception {
        api.answer("/icon.png", png());
        Activity push = openMessage(api.server.url("/icon.png").toString());

        push.findViewById(R.id.startAppButton).performClick();
        Intent start = shadowOf(push).getNextStartedActivity();
        assertEquals(Start.class.getName(), start.getComponent().getClassName());
        // Masking checks only the CLEAR_TOP bit; other flags on the intent do not affect the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
