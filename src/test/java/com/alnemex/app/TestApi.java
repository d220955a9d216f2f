package com.alnemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.alnemex.app.ApiHandlers.ApiClient;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The museum API for a test: a MockWebServer that ApiClient points at, answering each request with
 * the body given for the longest matching path prefix (404 otherwise), plus the device's
 * installation id that every API call sends. Each test starts with a new database, as a new process
 * would: ORMLite keeps its open helper in a static field, which outlives a Robolectric test.
 */
public class TestApi extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new LinkedHashMap<>();
    public final List<RecordedRequest> requests = new ArrayList<>();

    /** Answers requests whose path (with query) starts with pathPrefix, e.g. "/api/museum/", with json. */
    public TestApi answer(String pathPrefix, String json) {
        answers.put(pathPrefix, new MockResponse().setBody(json));
        return this;
    }

    public TestApi answer(String pathPrefix, MockResponse response) {
        answers.put(pathPrefix, response);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        OpenHelperManager.setHelper(null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-installation");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                String best = null;
                for (String prefix : answers.keySet()) {
                    if (request.getPath().startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                return best == null ? new MockResponse().setResponseCode(404) : answers.get(best);
            }
        });
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** The requests so far whose path starts with pathPrefix. */
    public List<RecordedRequest> requests(String pathPrefix) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (r.getPath().startsWith(pathPrefix)) found.add(r);
            }
        }
        return found;
    }

    /** The app's database, as its screens open it. */
    public static ORMDatabaseHelper db() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), ORMDatabaseHelper.class);
    }

    /** A file under src/test/resources, e.g. "/visit/exhibition-12.json", as text. */
    public static String resource(String path) {
        return new Scanner(TestApi.class.getResourceAsStream(path), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper for the given simulated time while background threads (AsyncTask, OkHttp) work. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
