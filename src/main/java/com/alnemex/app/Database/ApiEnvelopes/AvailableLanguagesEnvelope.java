package com.alnemex.app.Database.ApiEnvelopes;

import java.util.List;

/**
 * Holds one available-languages API response: the sign, the last_call value and in data the
 * language tags a museum is translated to, such as "pl-PL". getData returns null until setData is
 * called.
 */
public class AvailableLanguagesEnvelope {
    private String sign;
    private int last_call;
    private List<String> data;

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

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
