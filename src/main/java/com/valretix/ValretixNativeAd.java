/*
 * Serves native ads for a fixed list of blocks. The constructor dedupes the block ids, reports
 * event "15" and syncs config per block; each sync's callback reports "02" and preloads that
 * block's platforms. getNativeAdBeanPro runs a chain of checks, picks a platform and copies its
 * cached ad into a new bean, remembering the block, platform and config kind behind it. Exposure,
 * click and close take that same bean back, forward to the platform and report "05", "06" or "07".
 * Close also forgets the bean and syncs the block again, which starts the next preload. Misses are
 * counted per block so preloading can fall back to normal configs.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.NativeConfigManager;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * module associated with native ads. The first instance is registered in ClientProperties.sdkMap
 * under "native"; later instances stay uninitialised and their calls return early. Config is
 * synced per block (ad type 5), each block keeping its own NativeConfigManager.
 */
public class ValretixNativeAd {

    private static final String TAG = "ValretixAds_ValretixNativeAd";

    /**
     * Which show-limit key an exposure counts against: "native" + name + "priorit" or "native" +
     * name.
     */
    private static final int PRIORIT = 1;
    private static final int NORMAL = 2;

    /**
     * The activity given to the registered instance; platforms receive it for preloading and
     * showing.
     */
    private Activity mActivity;
    /**
     * Application context from ClientProperties, used for network checks and config syncs.
     */
    private Context mAppContext;
    private String mAppKey;
    /**
     * Block ids in first-seen order without empties or repeats; only these are served.
     */
    private List<String> mOurBlockIds = new ArrayList<>();
    /**
     * True only once the constructor has passed every check; all public calls return early while
     * it is false.
     */
    private boolean isInit = false;
    /**
     * Consecutive misses per block; after more than 3 the normal configs are preloaded even while
     * priority ones are not ready.
     */
    private Map<String, Integer> mRetry = new HashMap<>();
    /**
     * The block, platform and config kind behind each bean handed out by getNativeAdBeanPro.
     */
    private Map<NativeAdBeanPro, Served> mServed = new IdentityHashMap<>();

    /**
     * Where a served bean came from; type is PRIORIT or NORMAL.
     */
    private static class Served {
        String ourBlockId;
        String platformName;
        int type;
    }

    public ValretixNativeAd(Activity activity, List<String> ourBlockIds) {
        Log.i(TAG, "----------ValretixNativeAd init----------");
        // Without ValretixAds.init the instance is neither registered nor initialised.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        // A second instance does nothing: it is not registered, isInit stays false, and its calls
        // return early.
        if (ClientProperties.sdkMap.containsKey("native")) {
            return;
        } else {
            ClientProperties.sdkMap.put("native", this);
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixNativeAd 初始化" + "\n\n");
        }
        if (activity == null || ourBlockIds == null || ourBlockIds.isEmpty()) {
            throw new IllegalArgumentException("Activity or block ids missing!");
        }
        mActivity = activity;
        mAppContext = ClientProperties.getApplicationContext();
        mAppKey = ClientProperties.getAppKey();
        for (String ourBlockId : ourBlockIds) {
            // Empty ids and repeats are dropped: ["a", "", "a", "b"] keeps ["a", "b"].
            if (!TextUtils.isEmpty(ourBlockId) && !mOurBlockIds.contains(ourBlockId)) {
                mOurBlockIds.add(ourBlockId);
            }
        }
        // Reported once, by the instance that registers.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
        ReportHelper.getInstance().reportNative(builder);
        isInit = true;
        // One config request per block, each with its own listener.
        for (String ourBlockId : mOurBlockIds) {
            syncConfig(ourBlockId);
        }
    }

    /**
     * Returns the loaded ad of a ready platform for the block (priority configs first, then a
     * weighted pick), or null when the block is unknown, capped, rate-rejected or not loaded.
     * Every call that reaches the cache check also tops up preloading.
     */
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        LogUtil.i(TAG, "---------------ValretixNativeAd getNativeAdBeanPro---------------");
        if (!ValretixAds.isInit() || !isInit) {
            Log.e(TAG, "ValretixNativeAd is not initialized");
            return null;
        }
        // An empty or unknown block id is reported as "1701" with that id.
        if (TextUtils.isEmpty(ourBlockId) || !mOurBlockIds.contains(ourBlockId)) {
            Log.e(TAG, "getNativeAdBeanPro ourBlockId error");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1701");
            ReportHelper.getInstance().reportNative(builder);
            return null;
        }
        NativeConfigManager configManager = getConfigProcessor(ourBlockId);
        // A config that is not fully loaded gives null without any report.
        if (configManager == null || configManager.getAppBlockInfo() == null
                || configManager.getThirdPartyAppInfo() == null || configManager.getThirdPartyBlockInfos() == null) {
            return null;
        }
        // No network is reported as "1703".
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1703");
            ReportHelper.getInstance().reportNative(builder);
            return null;
        }
        // The rate and show-limit checks belong to the config manager; a refusal is only logged.
        if (!configManager.judgeBlockIsAllow(ourBlockId)) {
            Log.w(TAG, "judge block rate not pass");
            return null;
        }
        if (!configManager.impressionLimit(ourBlockId)) {
            Log.w(TAG, "judge block show limit not pass");
            return null;
        }
        NativeAdBeanPro nativeAdBeanPro = null;
        // A miss adds one to the block's count; a hit reports "1700", resets the count and picks a
        // platform, which can still give null when that platform holds no cached ad.
        if (!configManager.getCacheReady(ourBlockId)) {
            Log.w(TAG, ourBlockId + " not cache ready");
            // After the fourth miss in a row the count is 4, more than 3, so downloadAd starts
            // preloading normal configs as well.
            mRetry.put(ourBlockId, retry(ourBlockId) + 1);
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1700");
            ReportHelper.getInstance().reportNative(builder);
            mRetry.put(ourBlockId, 0);
            nativeAdBeanPro = choseNativeAd(configManager, ourBlockId);
        }
        // Preloading runs on hits and misses alike, and after the count update, so downloadAd sees
        // the new value.
        downloadAd(ourBlockId);
        return nativeAdBeanPro;
    }

    /**
     * A priority config wins and marks the bean PRIORIT; only without one is choseLuckyPlatform
     * asked, marking it NORMAL. The result is null when neither yields a platform or the chosen
     * platform has no cached bean for the block.
     */
    private NativeAdBeanPro choseNativeAd(NativeConfigManager configManager, String ourBlockId) {
        String platformName = null;
        int type = NORMAL;
        ThirdPartyBlockInfo thirdPartyBlockInfo = configManager.getThirdPartyBlockInfos().get(ourBlockId);
        if (thirdPartyBlockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig =
                    configManager.chosePrioritBlockConfig(ourBlockId, thirdPartyBlockInfo.getPrioritConfig());
            if (prioritBlockConfig != null) {
                platformName = prioritBlockConfig.getThirdPartyName();
                type = PRIORIT;
            }
        }
        if (platformName == null) {
            ThirdPartyAppInfo info = configManager.choseLuckyPlatform(ourBlockId);
            if (info == null) {
                return null;
            }
            platformName = info.getThirdPartyName();
        }
        NativeAdBean nativeAdBean = NativeCacheManager.getInstance().getNativeBean(ourBlockId, platformName);
        if (nativeAdBean == null) {
            Log.w(TAG, platformName + " has no native ad for " + ourBlockId);
            return null;
        }
        NativeAdBeanPro nativeAdBeanPro = new NativeAdBeanPro();
        // Holds at most the one image; an empty image URL leaves the list empty rather than
        // holding a blank entry.
        nativeAdBeanPro.imageUrl = new ArrayList<>();
        if (!TextUtils.isEmpty(nativeAdBean.imageUrl)) {
            nativeAdBeanPro.imageUrl.add(nativeAdBean.imageUrl);
        }
        nativeAdBeanPro.clickUrl = nativeAdBean.clickUrl;
        nativeAdBeanPro.platformName = platformName;
        nativeAdBeanPro.ourBlockId = ourBlockId;
        nativeAdBeanPro.iconUrl = nativeAdBean.iconUrl;
        nativeAdBeanPro.title = nativeAdBean.title;
        nativeAdBeanPro.desc = nativeAdBean.desc;
        nativeAdBeanPro.adId = nativeAdBean.adId;
        Served served = new Served();
        served.ourBlockId = ourBlockId;
        served.platformName = platformName;
        served.type = type;
        // This record is what lets onAdExposure, onAdClick and onAdClose accept the bean later.
        mServed.put(nativeAdBeanPro, served);
        return nativeAdBeanPro;
    }

    /**
     * Counts one show against the block and the platform, and reports "05".
     */
    public void onAdExposure(View view, NativeAdBeanPro nativeAdBeanPro) {
        Served served = served(nativeAdBeanPro, "onAdExposure");
        if (served == null) {
            return;
        }
        // When the factory has no platform for the pair, the platform call is skipped but the show
        // is still reported and counted.
        BaseNativePlatform platform = NativeFactory.getPlatform(served.ourBlockId, served.platformName);
        if (platform != null) {
            platform.show(mActivity, nativeAdBeanPro, view);
        }
        report(served, "05");
        // The show counts against the block key and a platform key chosen by config kind: a
        // priority show from platform X updates "nativeXpriorit", a normal one "nativeX".
        ShowLimitHelper.updateShowLimit(served.ourBlockId);
        if (served.type == PRIORIT) {
            ShowLimitHelper.updateShowLimit("native" + served.platformName + "priorit");
        } else {
            ShowLimitHelper.updateShowLimit("native" + served.platformName);
        }
    }

    /**
     * Forwards the click and reports "06"; the bean is kept and no limit changes, so the same ad
     * can be clicked more than once.
     */
    public void onAdClick(View view, NativeAdBeanPro nativeAdBeanPro) {
        Served served = served(nativeAdBeanPro, "onAdClick");
        if (served == null) {
            return;
        }
        BaseNativePlatform platform = NativeFactory.getPlatform(served.ourBlockId, served.platformName);
        if (platform != null) {
            platform.click(view, nativeAdBeanPro);
        }
        report(served, "06");
    }

    /**
     * Unbinds the ad, reports "07" and syncs the block's config again, which preloads the next ad.
     */
    public void onAdClose(View view, NativeAdBeanPro nativeAdBeanPro) {
        Served served = served(nativeAdBeanPro, "onAdClose");
        if (served == null) {
            return;
        }
        BaseNativePlatform platform = NativeFactory.getPlatform(served.ourBlockId, served.platformName);
        if (platform != null) {
            platform.unbindView(view, nativeAdBeanPro);
        }
        report(served, "07");
        // Once removed, the same bean is refused by all three calls.
        mServed.remove(nativeAdBeanPro);
        // The new sync's callback preloads the block again.
        syncConfig(served.ourBlockId);
    }

    /**
     * Shared gate of the three ad calls: it gives null when the instance is not initialised, the
     * bean is null, or the bean was not handed out here or was already closed. It logs which call
     * was refused.
     */
    private Served served(NativeAdBeanPro nativeAdBeanPro, String call) {
        if (!ValretixAds.isInit() || !isInit) {
            Log.e(TAG, "ValretixNativeAd is not initialized");
            return null;
        }
        Served served = nativeAdBeanPro == null ? null : mServed.get(nativeAdBeanPro);
        if (served == null) {
            Log.e(TAG, call + ": not an ad from getNativeAdBeanPro");
        }
        return served;
    }

    /**
     * Reports carry the platform name as the DSP id.
     */
    private void report(Served served, String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setBlockId(served.ourBlockId)
                .setDspId(served.platformName);
        ReportHelper.getInstance().reportNative(builder);
    }

    /**
     * On a connectivity change that leaves the device connected, each block preloads when its
     * config is stored and loaded, and syncs its config otherwise.
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isInit() || !isInit) {
            Log.e(TAG, "ValretixNativeAd onMessageReceived is not initialized");
            return;
        }
        if (action == null) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        // Any other action, or a change that leaves the device offline, does nothing.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && ContextUtil.isNetworkConnected(mAppContext)) {
            for (String ourBlockId : mOurBlockIds) {
                // A stored global config and a loaded block info mean only preloading is needed;
                // otherwise the whole config is fetched again.
                if (!TextUtils.isEmpty(PrefUtil.getString("native_global_config" + ourBlockId))
                        && getConfigProcessor(ourBlockId) != null
                        && getConfigProcessor(ourBlockId).getAppBlockInfo() != null) {
                    LogUtil.i(TAG, "Have network, have config, downloadAd");
                    downloadAd(ourBlockId);
                } else {
                    LogUtil.i(TAG, "Have network, syncConfig");
                    syncConfig(ourBlockId);
                }
            }
        }
    }

    /**
     * A block with no entry counts as 0 misses.
     */
    private int retry(String ourBlockId) {
        Integer retry = mRetry.get(ourBlockId);
        return retry == null ? 0 : retry;
    }

    private boolean checkGlobalEnv(NativeConfigManager configManager) {
        GlobalConfig globalConfig = configManager.getGlobalConfig();
        // A global config whose supported network type is 0 allows preloading on wifi only; with
        // no global config, preloading runs on any network.
        if (globalConfig != null && globalConfig.getSupportNetworkType() == 0
                && !"wifi".equals(ContextUtil.getSimpleNetwork(mAppContext))) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    /**
     * Preloads the block's platforms that are not ready: priority configs first, the normal ones
     * when none is left or after more than 3 misses.
     */
    private void downloadAd(String ourBlockId) {
        NativeConfigManager configManager = getConfigProcessor(ourBlockId);
        if (configManager == null || !checkGlobalEnv(configManager)) {
            return;
        }
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfos = configManager.getThirdPartyAppInfo();
        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            return;
        }
        List<PrioritPlatformBean> prioritBeanList = configManager.getNotReadyPriorit();
        // With priority configs still not ready and 2 misses, only those are preloaded. With 4
        // misses, or once no priority config is left unready, the unready normal configs are
        // preloaded instead.
        if (prioritBeanList.isEmpty() || retry(ourBlockId) > 3) {
            for (NormalPlatformBean normal : configManager.getNotReadyNormal()) {
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : normal.getList()) {
                    if (blockConfig != null) {
                        // App info is looked up by the config's platform name; a missing entry is
                        // logged and skipped in downloadAdResource.
                        downloadAdResource(thirdPartyAppInfos.get(blockConfig.getThirdPartyName()),
                                blockConfig.getThirdBlockId(), normal.getOurBlockId());
                    }
                }
            }
        } else {
            for (PrioritPlatformBean priorit : prioritBeanList) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : priorit.getList()) {
                    if (prioritBlockConfig != null) {
                        downloadAdResource(thirdPartyAppInfos.get(prioritBlockConfig.getThirdPartyName()),
                                prioritBlockConfig.getThirdPartyBlockId(), priorit.getOurBlockId());
                    }
                }
            }
        }
    }

    private void downloadAdResource(ThirdPartyAppInfo info, String blockId, String ourBlockId) {
        if (info == null || TextUtils.isEmpty(info.getThirdPartyName())) {
            Log.e(TAG, "no app info for a config of " + ourBlockId);
            return;
        }
        String name = info.getThirdPartyName();
        // Reuses the platform registered for this block and name, creating it on first use; a name
        // the factory cannot create gives null and nothing loads.
        BaseNativePlatform platform = NativeFactory.getPlatform(ourBlockId, name);
        if (platform == null) {
            platform = NativeFactory.createPlatform(ourBlockId, name);
        }
        if (platform == null) {
            return;
        }
        int code = platform.getStatusCode(ourBlockId);
        // Statuses 1 and 2 are skipped, so repeated calls start at most one preload per platform
        // while it sits in either state.
        if (code == 1 || code == 2) {
            return;
        }
        // The listener only logs; readiness is read back later through getStatusCode and the
        // config manager, not from these callbacks.
        platform.preload(mActivity, info.getThirdPartyAppkey(), blockId, info.getThirdPartyAppsecret(), ourBlockId,
                new InterstitialAdEventListener() {
                    @Override
                    public void onAdClick(String ourBlockId) {
                        LogUtil.d(TAG, "onAdClick:" + ourBlockId);
                    }

                    @Override
                    public void onAdShow(String ourBlockId, String platformName) {
                        LogUtil.d(TAG, "onAdShow:" + ourBlockId);
                    }

                    @Override
                    public void onAdFailed(String ourBlockId, ValretixAdsError error, String desc) {
                        LogUtil.d(TAG, "onAdFailed:" + ourBlockId + "   " + error + "   " + desc);
                    }

                    @Override
                    public void onAdClose(String ourBlockId) {
                        LogUtil.d(TAG, "onAdClose:" + ourBlockId);
                    }

                    @Override
                    public void onCacheReady(String ourBlockId) {
                        LogUtil.d(TAG, "onCacheReady:" + ourBlockId);
                    }
                });
    }

    private void syncConfig(String ourBlockId) {
        AdConfigRequestListener requestListener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String ourBlockId) {
                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02").setBlockId(ourBlockId);
                ReportHelper.getInstance().reportNative(builder);
                downloadAd(ourBlockId);
            }
        };
        // Type 5 selects native configs, the same value the example passes for its DSP sync.
        AdConfigAnalysis.getInstance().syncConfig(mAppContext, mAppKey, 5, new String[]{ourBlockId},
                IdsUtil.getChannel(mAppContext), null, requestListener);
    }

    /**
     * The cast throws when the block's processor is not a NativeConfigManager. That and any other
     * exception are printed and turned into null, which every caller treats as config not loaded.
     */
    private NativeConfigManager getConfigProcessor(String ourBlockId) {
        try {
            return (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(ourBlockId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
