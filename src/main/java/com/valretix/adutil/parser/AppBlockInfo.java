/*
 * Holds one block's settings from a config object and exposes them unchanged. The show limit stays
 * as a string.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * One of our ad blocks: its show limit per day ("0" = none) and its show rate (0..1).
 */
public class AppBlockInfo {

    private String ourBlockId = "";
    private String showLimit = "0";
    private double rate = 1;

    /**
     * json must not be null. A missing key resets that field to its default rather than keeping
     * the earlier value.
     */
    public void decode(JSONObject json) {
        ourBlockId = json.optString("ourBlockId", "");
        showLimit = json.optString("showLimit", "0");
        rate = json.optDouble("rate", 1);
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public String getShowLimit() {
        return showLimit;
    }

    public double getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return "AppBlockInfo{ourBlockId=" + ourBlockId + ", showLimit=" + showLimit + ", rate=" + rate + "}";
    }
}
