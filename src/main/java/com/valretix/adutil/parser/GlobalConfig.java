/*
 * Holds the app-wide settings of a mediation config and converts them to and from JSON with the
 * same key names, so decode(encode(null)) restores every field. decode merges: a key missing from
 * the input keeps the current value, so a partial object only changes what it names.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app-wide part of a mediation config.
 */
public class GlobalConfig {

    /** 0 = preload on Wi-Fi only, 1 = on any network */
    private int supportNetworkType = 1;
    /** how long a config stays valid, in ms */
    private long lifeCycle = 1800000L;
    /**
     * Has a setter but no getter; it is only read back through encode and toString.
     */
    private long timeStamp;
    private String appkey = "";
    private int templateShowTime;
    private String templateUrl = "";
    private boolean showView = true;

    public GlobalConfig() {
    }

    public void decode(JSONObject json) {
        // A null object leaves every field unchanged.
        if (json == null) {
            return;
        }
        // Each field's current value is its own fallback, so a missing key never resets that
        // field.
        supportNetworkType = json.optInt("supportNetworkType", supportNetworkType);
        lifeCycle = json.optLong("lifeCycle", lifeCycle);
        timeStamp = json.optLong("timeStamp", timeStamp);
        appkey = json.optString("appkey", appkey);
        templateShowTime = json.optInt("templateShowTime", templateShowTime);
        templateUrl = json.optString("templateUrl", templateUrl);
        showView = json.optBoolean("showView", showView);
    }

    /**
     * The argument is never read; callers pass null. A JSONException is printed and the partly
     * filled object is returned.
     */
    public JSONObject encode(Object unused) {
        JSONObject json = new JSONObject();
        try {
            json.put("supportNetworkType", supportNetworkType);
            json.put("lifeCycle", lifeCycle);
            json.put("timeStamp", timeStamp);
            json.put("appkey", appkey);
            json.put("templateShowTime", templateShowTime);
            json.put("templateUrl", templateUrl);
            json.put("showView", showView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int supportNetworkType) {
        this.supportNetworkType = supportNetworkType;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getTemplateShowTime() {
        return templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public boolean isShowView() {
        return showView;
    }

    @Override
    public String toString() {
        // Prints the encoded JSON after the class name.
        return "GlobalConfig" + encode(null);
    }
}
