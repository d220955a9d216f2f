package com.alnemex.app.Database.ApiEnvelopes;

import java.util.List;

/**
 * Holds one available-languages API response: in data the language tags a museum is translated
 * to, such as "pl-PL"; null when the response has none.
 */
public class AvailableLanguagesEnvelope {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
