/*
 * Holds one ad network's name, key and secret from a config and converts them to and from JSON
 * under the same key names.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network's credentials for the app.
 */
public class ThirdPartyAppInfo {

    private String thirdPartyName = "";
    private String thirdPartyAppkey = "";
    private String thirdPartyAppsecret = "";

    public ThirdPartyAppInfo() {
    }

    /**
     * A null object changes nothing. Otherwise each key that is missing resets its field to "",
     * instead of keeping the earlier value as GlobalConfig does.
     */
    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        thirdPartyName = json.optString("thirdPartyName", "");
        thirdPartyAppkey = json.optString("thirdPartyAppkey", "");
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret", "");
    }

    /**
     * The argument is never read. All three fields are always written, with "" for the ones never
     * decoded.
     */
    public JSONObject encode(Object unused) {
        JSONObject json = new JSONObject();
        try {
            json.put("thirdPartyName", thirdPartyName);
            json.put("thirdPartyAppkey", thirdPartyAppkey);
            json.put("thirdPartyAppsecret", thirdPartyAppsecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    @Override
    public String toString() {
        // Goes through encode, so the printed text includes all three values, the secret among
        // them.
        return "ThirdPartyAppInfo" + encode(null);
    }
}
