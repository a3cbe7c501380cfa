/*
 * Holds the same fields as NativeAdBean, except that imageUrl is a list of picture URLs.
 */
package com.valretix.adutil.parser;

import java.util.List;

/**
 * A native ad as the game receives it (a list of picture URLs).
 */
public class NativeAdBeanPro {

    public String platformName;
    public String ourBlockId;
    public String iconUrl;
    public List<String> imageUrl;
    public String title;
    public String desc;
    public String clickUrl;
    public String adId;
}
