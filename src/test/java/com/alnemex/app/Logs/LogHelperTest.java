/*
 * Checks that pausing the News screen posts its usage-log entries to /api/log, and that entries
 * outlive an unreachable server. The first test pauses once and inspects the single recorded POST:
 * its installation_id and sign query parameters, and a JSON body whose data array holds one
 * newsScreen entry that is not a user action. The second test points ApiClient.BASE_URL at a
 * closed port, pauses, restores the URL, then reads News's logList by reflection to see when
 * queued entries are dropped. awaitPosts polls the recorded requests so the checks wait for posts
 * sent in the background.
 */
package com.alnemex.app.Logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.AsyncTask;

import com.alnemex.app.ApiHandlers.ApiClient;
import com.alnemex.app.SettingsDrawer.News.News;
import com.alnemex.app.TestApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** A screen's usage-log entries go to POST /api/log when it pauses (News, as the drawer opens it). */
@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {
    /**
     * Every log post gets an empty JSON object back unless a test answers otherwise.
     */
    @Rule
    public TestApi api = new TestApi().answer("/api/log", "{}");

    private ActivityController<News> openNews() {
        return Robolectric.buildActivity(News.class, new Intent(RuntimeEnvironment.getApplication(), News.class)).setup();
    }

    @Test
    public void aScreenPostsItsEntryWhenItPauses() {
        openNews().pause();
        awaitPosts(1);

        List<RecordedRequest> posts = api.requests("/api/log");
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).getMethod());
        assertEquals("test-installation", posts.get(0).getRequestUrl().queryParameter("installation_id"));
        assertNotNull(posts.get(0).getRequestUrl().queryParameter("sign"));
        JsonArray entries = entries(posts.get(0));
        assertEquals(1, entries.size());
        JsonObject entry = entries.get(0).getAsJsonObject();
        assertEquals("newsScreen", entry.get("targetAction").getAsString());
        assertFalse(entry.get("userAction").getAsBoolean());
    }

    @Test
    public void entriesAreKeptWhileTheServerCannotBeReachedAndClearedOnAnyResponse() throws Exception {
        String server = ApiClient.BASE_URL;
        // A server socket on port 0 takes a free port; closing it at the end of the try leaves
        // that port with no listener, so the send cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        ActivityController<News> news = openNews().pause();
        // sendLog's task has built its call (to the closed port) once the serial executor is past it
        CountDownLatch enqueued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(enqueued::countDown);
        // The wait is bounded to 20 seconds, and the settle after it gives the failed call time to
        // finish.
        enqueued.await(20, TimeUnit.SECONDS);
        TestApi.settle(1000);
        // Nothing reaches the mock server, because the call went to the closed port.
        assertEquals(0, api.requests("/api/log").size());

        ApiClient.BASE_URL = server;
        // A 500 is still a response, and after any response the entries must be cleared.
        api.answer("/api/log", new MockResponse().setResponseCode(500));
        // Resuming and pausing again adds a second entry to the one kept from the failed send, so
        // this post carries two.
        news.resume().pause();
        awaitPosts(1);
        // Polls up to 100 times until logList is empty, that is, until the 500 answer has been
        // handled.
        for (int i = 0; i < 100 && !logList(news).getData().isEmpty(); i++) TestApi.settle(100);
        assertEquals(2, entries(api.requests("/api/log").get(0)).size());

        api.answer("/api/log", "{}");
        news.resume().pause();
        awaitPosts(2);
        // The next post carries only the newest entry, which shows the 500 cleared the earlier
        // two.
        assertEquals(1, entries(api.requests("/api/log").get(1)).size());
    }

    /**
     * Polls for up to 100 rounds of settle(100) and returns quietly if the count is never reached;
     * the assertions that follow then fail.
     */
    private void awaitPosts(int count) {
        for (int i = 0; i < 100 && api.requests("/api/log").size() < count; i++) TestApi.settle(100);
    }

    private static ApiLogEnvelope logList(ActivityController<News> news) throws Exception {
        // setAccessible lets reflection read the field even if it is not public.
        Field logList = News.class.getDeclaredField("logList");
        logList.setAccessible(true);
        return (ApiLogEnvelope) logList.get(news.get());
    }

    private static JsonArray entries(RecordedRequest post) {
        // readUtf8 drains the recorded body buffer, so each request's body can be parsed this way
        // only once.
        return new JsonParser().parse(post.getBody().readUtf8()).getAsJsonObject().getAsJsonArray("data");
    }
}
