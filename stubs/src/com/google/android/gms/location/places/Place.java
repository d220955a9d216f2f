/*
 * Stand-in for Google Play services' Places API Place: a place found by PlaceAutocompleteFragment.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
