/*
 * A plain holder for one native ad as a platform loaded it, with one image URL as a string.
 */
package com.valretix.adutil.parser;

/**
 * A native ad as a platform loaded it (one picture URL).
 */
public class NativeAdBean {

    public String platformName;
    public String ourBlockId;
    public String iconUrl;
    public String imageUrl;
    public String title;
    public String desc;
    public String clickUrl;
    public String adId;

    public NativeAdBean() {
    }
}
