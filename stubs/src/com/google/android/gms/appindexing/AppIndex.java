/*
 * Stand-in for Google Play services' App Indexing entry point: the API a GoogleApiClient adds and
 * the AppIndexApi the app calls.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
