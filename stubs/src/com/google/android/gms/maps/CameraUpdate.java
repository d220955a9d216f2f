/*
 * Stand-in for Google Play services' maps CameraUpdate: a change of camera that GoogleMap
 * applies in moveCamera / animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Step {
        /** tileSize: pixels of one 256 dp map tile. */
        CameraPosition apply(CameraPosition camera, float tileSize);
    }

    final Step step;

    CameraUpdate(Step step) {
        this.step = step;
    }
}
