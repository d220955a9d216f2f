/*
 * Handles Firebase token refreshes: reads the current instance ID token, logs a fixed message
 * rather than the token itself, and hands the token to registerToken.
 */
package com.alnemex.app.SettingsDrawer.PushNotification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceID extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i("devlog", "token");
        registerToken(token);

    }

    private void registerToken(String token)
    {

    }
}
