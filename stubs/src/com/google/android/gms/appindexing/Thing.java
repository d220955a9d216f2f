/*
 * Stand-in for Google Play services' App Indexing Thing: with no indexing service on the device,
 * the builder's calls do nothing and build() gives a plain Thing.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
