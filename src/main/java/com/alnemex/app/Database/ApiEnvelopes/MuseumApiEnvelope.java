/*
 * Holds one response made of a list of Museum rows plus a sign string and a last_call integer.
 * Unlike the other envelopes, its fields are package-private, so code in this package can reach
 * them directly.
 */
package com.alnemex.app.Database.ApiEnvelopes;

import com.alnemex.app.Database.Model.Museum;

import java.util.List;

public class MuseumApiEnvelope {
    String sign;
    int last_call;
    List<Museum> data;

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

    public List<Museum> getData() {
        return data;
    }

    public void setData(List<Museum> data) {
        this.data = data;
    }
}
