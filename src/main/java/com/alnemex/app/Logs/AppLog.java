package com.alnemex.app.Logs;

import android.content.Context;

import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;

/**
 * One usage-log entry, built by LogHelper and sent inside ApiLogEnvelope. Gson writes the field
 * names below as the JSON keys, so the entry holds only plain values and never a Context.
 */
public class AppLog {
    /**
     * True for an action the user took (a click, typing), false for a screen shown or a popup the
     * app opened by itself.
     */
    private boolean userAction;
    private String targetAction;
    private String sourceAction;
    /**
     * The stored position (PreferenceHelper.getLocation) when setLocation was called; 0,0 until
     * then.
     */
    private double lat;
    private double lng;
    /**
     * The object the action started from (LogHelper.LOG_MUSEUM, LOG_ART, LOG_RATE...) and its row
     * id; null and 0 when no source is set.
     */
    private String sourceType;
    private int sourceRowId;
    /**
     * The object the action leads to and its row id; null and 0 when no target is set.
     */
    private String targetName;
    private int targetRowId;
    /**
     * Seconds since the epoch at construction. Screens keep it to find their own entry again.
     */
    private long timestamp;
    /**
     * Seconds the screen stayed shown, set by the screen on pause.
     */
    private long timeSinceLastAction;

    public AppLog(Context context, boolean userAction, String targetAction) {
        this.userAction = userAction;
        this.targetAction = targetAction;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public void setSourceAction(String sourceAction) {
        this.sourceAction = sourceAction;
    }

    public void setLocation(Context context) {
        LatLng location = PreferenceHelper.getLocation(context);
        this.lat = location.latitude;
        this.lng = location.longitude;
    }

    public void setSource(String sourceType, int sourceRowId) {
        this.sourceType = sourceType;
        this.sourceRowId = sourceRowId;
    }

    public void setTarget(String targetName, int targetRowId) {
        this.targetName = targetName;
        this.targetRowId = targetRowId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimeSinceLastAction(long timeSinceLastAction) {
        this.timeSinceLastAction = timeSinceLastAction;
    }
}
