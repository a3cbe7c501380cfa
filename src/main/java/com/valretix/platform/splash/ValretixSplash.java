/*
 * Splash adapter that reports ready without any network work and fetches its ad only when shown.
 * Status goes from 0 to 2 on preload and from 2 to 3 on show, drops to 4 if the ADX request fails,
 * and stays at 3 on success. The strategy built by show is kept so the lifecycle hooks can reach
 * it.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;
import com.valretix.properties.ClientProperties;
import com.valretix.strategy.SplashAdxStrategy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Our own splash platform: its ad comes from our ADX server at show time, so preload only keeps
 * the listener and reports ready. show builds a SplashAdxStrategy in the container and feeds it
 * the decoded ADX splash data (ad type 4). A failed request is left to the strategy's own
 * config timeout, which reports the failure.
 */
public class ValretixSplash extends BaseSplashPlatform {

    public static final String NAME = "Valretix";
    public static final String VERSION = "3.7.0";
    private static final String TAG = "ValretixAds_ValretixSplash";

    private Activity mActivity;
    private SplashAdListener mSplashAdListener;
    private SplashAdxStrategy mSplashAdxStrategy;
    private int mStatusCode = 0;

    @Override
    public void preload(Activity activity, String appKey, String appSecret, String blockId, String extra,
            SplashAdListener listener) {
        LogUtil.i(TAG, "Valretix_Splash preload: " + blockId);
        mActivity = activity;
        mSplashAdListener = listener;
        // Set to 2 without loading anything, so the status read right after preload always shows
        // this platform as ready; appKey, appSecret, blockId and extra are ignored.
        mStatusCode = 2;
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void show(ViewGroup container, String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "Valretix_Splash show: " + ourBlockId);
        // A show before preload does nothing and leaves the status untouched.
        if (mActivity == null) {
            return;
        }
        mStatusCode = 3;
        // The app key comes from ClientProperties, not the one given to preload.
        final SplashAdxStrategy strategy = new SplashAdxStrategy(mActivity, container, ClientProperties.getAppKey(),
                ourBlockId, mSplashAdListener);
        // Kept in a field for the lifecycle hooks, but the callback below feeds the local
        // strategy, so a later show cannot redirect this request's data to another strategy.
        mSplashAdxStrategy = strategy;
        final Context context = mActivity.getApplicationContext();
        HttpHelper.getInstance().getConfig(context, 4, ClientProperties.getAppKey(), new String[]{ourBlockId},
                IdsUtil.getChannel(context), new AdRequestStateListener() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> result) {
                        Object json = result == null ? null : result.get("AdData");
                        // Anything but a JSONObject, a null result included, goes to this
                        // listener's own onRequestFailed and is handled like a network failure.
                        if (!(json instanceof JSONObject)) {
                            onRequestFailed(adType, 101);
                            return;
                        }
                        AdData adData = new AdData();
                        adData.decode((JSONObject) json);
                        MacroReplace.replaceMacro(context, adData);
                        // Checked after macro replacement; a null or empty ad list also fails, so
                        // the strategy is never fed an AdData without ads.
                        if (adData.getAdInfos() == null || adData.getAdInfos().isEmpty()) {
                            onRequestFailed(adType, 102);
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("AdData", adData);
                        strategy.parseData(map);
                    }

                    @Override
                    public void onRequestFailed(int adType, int errorCode) {
                        LogUtil.w(TAG, "adx splash request failed: " + errorCode);
                        // Only the status changes; nothing is sent to the splash listener from
                        // here.
                        mStatusCode = 4;
                    }
                });
    }

    @Override
    public void onResume() {
        // Null until the first show, so the hooks do nothing before it; after several shows they
        // reach only the latest strategy.
        if (mSplashAdxStrategy != null) {
            mSplashAdxStrategy.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mSplashAdxStrategy != null) {
            mSplashAdxStrategy.onPause();
        }
    }

    @Override
    public void onDestory() {
        if (mSplashAdxStrategy != null) {
            mSplashAdxStrategy.onDestory();
        }
    }
}
