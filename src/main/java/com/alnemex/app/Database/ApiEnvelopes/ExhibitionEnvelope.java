/*
 * Holds one response made of a list of Exhibition rows plus a sign string and a last_call integer.
 * It has the same shape as the other envelopes, with plain getters and setters for each value.
 */
package com.alnemex.app.Database.ApiEnvelopes;

import com.alnemex.app.Database.Model.Exhibition;

import java.util.List;

public class ExhibitionEnvelope {
    private String sign;
    private int last_call;
    private List<Exhibition> data;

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

    public List<Exhibition> getData() {
        return data;
    }

    public void setData(List<Exhibition> data) {
        this.data = data;
    }
}
