package com.alnemex.app.SettingsDrawer;

import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.TestApi;
import com.google.gson.Gson;

/** The drawer screens' shared test data: API answers under src/test/resources/drawerscreens/. */
public class DrawerData {

    /** The API answer drawerscreens/NAME.json: "exhibition" (exhibition 12 with art 1004) or "museum" (museum 1). */
    public static String json(String name) {
        return TestApi.resource("/drawerscreens/" + name + ".json");
    }

    /** Museum 1 as the API gives it. */
    public static Museum museum() {
        return new Gson().fromJson(json("museum"), MuseumApiEnvelope.class).getData().get(0);
    }
}
