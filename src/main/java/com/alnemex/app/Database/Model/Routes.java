/*
 * Gson fills dataRoute from the JSON array under the key routes, because SerializedName maps that
 * key to this field.
 */
package com.alnemex.app.Database.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Routes {

    @SerializedName("routes")
    private List<DataRoute> dataRoute;

    public List<DataRoute> getDataRoute() {
        return dataRoute;
    }

    public void setDataRoute(List<DataRoute> dataRoute) {
        this.dataRoute = dataRoute;
    }
}
