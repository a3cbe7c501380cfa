package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Mobvista ad SDK's entry object (only what MobvistaNative calls). A plain local
 * ad network: its campaigns for a unit id are the JSON file at CAMPAIGN_ENDPOINT + unitId +
 * ".json" (see out.MvNativeHandler); standin.AdServer.start() points the endpoint at its
 * creatives.
 */
public class MobVistaSDK {

    /** Where the network's campaign files are fetched from (the unit id and ".json" are appended). */
    public static String CAMPAIGN_ENDPOINT = "https://native.mobvista.example/campaigns/mobvista-";

    private Map<String, String> mConfig;
    private final Set<String> mPreloadedUnits = new HashSet<>();

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        mConfig = config;
    }

    public boolean isInitialized() {
        return mConfig != null;
    }

    /** Records the unit ids asked for ahead of time ("unit_id", "layout_type", "ad_num"). */
    public void preload(Map<String, Object> properties) {
        // Only records the id in this stub, unlike Mobvista, whose preload fetches the unit's ads
        // in advance.
        mPreloadedUnits.add(String.valueOf(properties.get("unit_id")));
    }
}
