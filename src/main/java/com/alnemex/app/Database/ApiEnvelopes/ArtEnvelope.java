/*
 * Holds one response made of a list of ArtWork rows plus a sign string and a last_call integer.
 * Plain getters and setters expose each value, and the field names keep their underscore spelling.
 */
package com.alnemex.app.Database.ApiEnvelopes;

import com.alnemex.app.Database.Model.ArtWork;

import java.util.List;

public class ArtEnvelope {
    private String sign;
    private int last_call;
    private List<ArtWork> data;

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

    public List<ArtWork> getData() {
        return data;
    }

    public void setData(List<ArtWork> data) {
        this.data = data;
    }
}
