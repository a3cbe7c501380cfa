package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.MobVistaSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mobvista ad SDK's native ad loader. load() fetches the unit's campaign file
 * (MobVistaSDK.CAMPAIGN_ENDPOINT + unit id + ".json", shaped
 * {"campaigns":[{"app_name","app_desc","icon_url","image_url"}]}, URLs relative to the file) off
 * the main thread and reports onAdLoaded (at most "ad_num" campaigns) or onAdLoadError on the main
 * looper. The SDK must have been initialised first.
 */
public class MvNativeHandler {

    private final Map<String, Object> mProperties;
    private NativeListener.NativeAdListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        mProperties = properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        mListener = listener;
    }

    public void load() {
        final String unitId = String.valueOf(mProperties.get("unit_id"));
        final Object adNum = mProperties.get("ad_num");
        if (!MobVistaSDKFactory.getMobVistaSDK().isInitialized()) {
            deliver(null, "sdk not initialized");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(MobVistaSDK.CAMPAIGN_ENDPOINT + unitId + ".json");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() != 200) {
                        deliver(null, "no fill for " + unitId + ": HTTP " + conn.getResponseCode());
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("campaigns");
                    int max = adNum instanceof Integer ? (Integer) adNum : array.length();
                    List<Campaign> campaigns = new ArrayList<>();
                    for (int i = 0; i < array.length() && campaigns.size() < max; i++) {
                        JSONObject c = array.getJSONObject(i);
                        campaigns.add(new Campaign(c.optString("app_name"), c.optString("app_desc"),
                                resolve(url, c.optString("icon_url")), resolve(url, c.optString("image_url"))));
                    }
                    deliver(campaigns, campaigns.isEmpty() ? "no fill for " + unitId : null);
                } catch (Exception e) {
                    deliver(null, "load failed: " + e);
                }
            }
        }).start();
    }

    private static String resolve(URL base, String relative) throws Exception {
        return relative.isEmpty() ? "" : new URL(base, relative).toString();
    }

    private void deliver(final List<Campaign> campaigns, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (error != null) {
                    mListener.onAdLoadError(error);
                } else {
                    mListener.onAdLoaded(campaigns, 0);
                }
            }
        });
    }
}
