/*
 * Holds the server time and version from a mediation config.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * What the server says about itself in a mediation config.
 */
public class ServerInfo {

    private long serverTime;
    private String version = "";

    /**
     * json must not be null. A missing "serverTime" gives 0 and a missing "version" gives "".
     */
    public void decode(JSONObject json) {
        serverTime = json.optLong("serverTime");
        version = json.optString("version", "");
    }

    @Override
    public String toString() {
        // Builds JSON text by hand. JSONObject.quote adds the quotes and escapes the version.
        return "{\"serverTime\":" + serverTime + ",\"version\":" + JSONObject.quote(version) + "}";
    }
}
