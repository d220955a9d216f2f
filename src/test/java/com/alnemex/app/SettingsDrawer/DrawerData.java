package com.alnemex.app.SettingsDrawer;

import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Museum;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/** The drawer screens' shared test data: API answers under src/test/resources/drawerscreens/ and the app's database. */
public class DrawerData {

    /** The API answer drawerscreens/NAME.json: "exhibition" (exhibition 12 with art 1004) or "museum" (museum 1). */
    public static String json(String name) {
        InputStream in = DrawerData.class.getResourceAsStream("/drawerscreens/" + name + ".json");
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Museum 1 as the API gives it. */
    public static Museum museum() {
        return new Gson().fromJson(json("museum"), MuseumApiEnvelope.class).getData().get(0);
    }

    public static ORMDatabaseHelper db() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), ORMDatabaseHelper.class);
    }
}
