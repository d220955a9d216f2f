package com.alnemex.app.HandlersAndHelpers;

import java.text.Normalizer;

public class StringHelper {

    /**
     * ASCII form of a name for the search's ascii_name column, e.g. "Kraków" gives "Krakow" and
     * "Łódź" gives "Lodz". Case is kept: SQLite's LIKE already ignores ASCII case.
     */
    public static String convertToAscii(String text) {
        // NFD splits a letter such as "ó" into "o" and a combining mark, which is then removed.
        String ascii = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // Letters that do not decompose are mapped by hand.
        return ascii.replace("ł", "l").replace("Ł", "L")
                .replace("ø", "o").replace("Ø", "O")
                .replace("đ", "d").replace("Đ", "D")
                .replace("ß", "ss");
    }
}
