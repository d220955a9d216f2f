/*
 * Stand-in for Google Play services' AppIndexApi: with no indexing service on the device, each
 * start/end of an action on a connected client is written to the log.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {

    private static final String TAG = "AppIndex";

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
        if (client.isConnected()) Log.i(TAG, "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        if (client.isConnected()) Log.i(TAG, "end " + action);
    }
}
