package com.alnemex.app.HandlersAndHelpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringHelperTest {
    @Test
    public void convertToAsciiDropsDiacriticsIncludingLettersThatDoNotDecompose() {
        assertEquals("Lodz Krakow Gdansk Zolc Oresund Strasse", StringHelper.convertToAscii("Łódź Kraków Gdańsk Żółć Øresund Straße"));
    }
}
