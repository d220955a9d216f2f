/*
 * Stand-in for Google Play services' PlaceAutocompleteFragment: a framework Fragment holding a
 * search field. A submitted query (IME action or Enter) is looked up with Android's Geocoder
 * (its asynchronous getFromLocationName); the first address goes to onPlaceSelected as a Place,
 * no address or a geocoder error goes to onError, both on the main looper. Under Robolectric a
 * run gives the geocoder its answer through ShadowGeocoder on this fragment's "geocoder" field.
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlaceSelectionListener listener;
    private EditText field;
    private Geocoder geocoder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        geocoder = new Geocoder(inflater.getContext());
        field = new EditText(inflater.getContext());
        field.setSingleLine(true);
        field.setHint(android.R.string.search_go);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) search(v.getText().toString());
            return true;
        });
        return field;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        field.setText(text);
    }

    private void search(final String query) {
        geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                main.post(() -> {
                    if (listener == null) return;
                    if (addresses.isEmpty()) {
                        listener.onError(new Status());
                    } else {
                        LatLng found = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                        listener.onPlaceSelected(() -> found);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                main.post(() -> {
                    if (listener != null) listener.onError(new Status());
                });
            }
        });
    }
}
