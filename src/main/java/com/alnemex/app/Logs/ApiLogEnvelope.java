package com.alnemex.app.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a wrapper for a list of app logs.
 */

public class ApiLogEnvelope
{
    private List<AppLog> data;

    public ApiLogEnvelope() {
        this.data = new ArrayList<>();
    }

    public List<AppLog> getData() {
        return this.data;
    }

    public void setData(List<AppLog> data) {
        // Stores the given list itself, not a copy. A null list makes addToData and clearData
        // throw.
        this.data = data;
    }

    public void addToData(AppLog appLog) { data.add(appLog); }

    public void clearData() { data.clear(); }
}
