package com.alnemex.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Rule
    public TestApi api = new TestApi().answer("/api/qr-overrides", "{\"data\":[]}").answer("/api/log", "{}");

    @Test
    public void start() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals("Museum Guide v. 1.0", ((TextView) start.findViewById(R.id.versionID)).getText().toString());
    }
}
