/*
 * Holds one response made of a list of MuseumEvent rows plus a sign string and a last_call
 * integer. Plain getters and setters expose each value, which matches the shape of the other
 * envelopes.
 */
package com.alnemex.app.Database.ApiEnvelopes;

import com.alnemex.app.Database.Model.MuseumEvent;

import java.util.List;

public class MuseumEventApiEnvelope {
    private String sign;
    private int last_call;
    private List<MuseumEvent> data;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getLast_call() {
        return last_call;
    }

    public void setLast_call(int last_call) {
        this.last_call = last_call;
    }

    public List<MuseumEvent> getData() {
        return data;
    }

    public void setData(List<MuseumEvent> data) {
        this.data = data;
    }
}
