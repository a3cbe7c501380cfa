/*
 * An immutable pair of a day key and the number of shows counted on that day.
 */
package com.valretix.adutil.parser;

/**
 * Shows counted for one key on one day.
 */
public class ShowLimit {

    private final String day;
    private final int impression;

    public ShowLimit(String day, int impression) {
        this.day = day;
        this.impression = impression;
    }

    public String getDay() {
        return day;
    }

    public int getImpression() {
        return impression;
    }

    @Override
    public String toString() {
        // Joins the two values with a comma: day d with 3 shows prints as d,3.
        return day + "," + impression;
    }
}
