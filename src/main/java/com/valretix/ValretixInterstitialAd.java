/*
 * Loads, preloads and shows interstitial ads from third-party platforms for the app's own ad
 * blocks, using a config manager filled by an asynchronous config sync. The constructor registers
 * the first instance under "interstitial" in ClientProperties.sdkMap, marks the module initialised
 * and starts the sync; when the sync finishes, downloadAd preloads every block that is not yet
 * ready. isReady runs environment, config, rate and limit checks, asks the manager whether the
 * block is cached, records the answer in readyFlags and triggers another preload round. show
 * relies on that recorded answer, picks a priority config or the platform from choseLuckyPlatform,
 * and hands the ad to a platform object that downloadAdResource created earlier. The retry
 * counter, readyFlags and the lazily cached config manager are shared by these paths.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.BlockConfig;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.PrioritBlockConfig;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValretixInterstitialAd {

    private static final String TAG = "ValretixAds_ValretixInterstitialAd";

    /**
     * Type flags passed through preloading to the listener, where they choose which platform
     * show-limit key onAdShow updates.
     */
    private static final int NORMAL = 2;
    private static final int PRIORIT = 1;

    /**
     * Result of InterstitialFactory.judgeThirdPartyPlatform, sent with every config sync.
     */
    private String adsList = "";
    /**
     * Number of isReady calls in a row that found the block not cached; reset to 0 on a hit.
     * downloadAd switches from priority to normal preloading once it exceeds 3.
     */
    private int retry = 0;
    /**
     * Cached by getConfigProcessor; stays null until a fetch succeeds.
     */
    private InterstitialConfigManager mInterstitialConfigManager;
    /**
     * Set only by initMoudule, so it stays false when the constructor returns early, and every
     * public method then exits at once.
     */
    private boolean isInit;
    /**
     * Last isReady result per block ID. show skips its own readiness check only when this holds
     * true, and sets the entry to false after each show.
     */
    private HashMap<String, Boolean> readyFlags = new HashMap<>();

    /**
     * Necessary initialization parameters
     */
    private String mAppkey;
    /**
     * Used for network checks, preferences and config sync; remains null when the constructor
     * returns early.
     */
    private Context mAppContext;
    /**
     * Activity from construction, used for every preload and for the dev-mode tool, even when show
     * is given a different activity.
     */
    private Activity mActivity;

    /**
     * Only one activity parameter is needed
     */
    public ValretixInterstitialAd(Activity activity) {

        Log.i("ValretixAds_PRODUCT_INFO", "author:Sam email:sam@mail.example version:3.7.0 productName:ValretixInterstitialAd");

        LogUtil.i(TAG, "---------------ValretixInterstitialAd init---------------");

        // 环境异常则不往下走
        if (!ValretixAds.isInit()) {
            // Returning here leaves nothing registered and isInit false, so this object does
            // nothing afterwards.
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        // Only the first instance owns the "interstitial" slot; a later one returns here with
        // isInit false, which is why the subclass forwards its calls to the registered instance.
        if (ClientProperties.sdkMap.containsKey("interstitial")) {
            return;
        } else {
            ClientProperties.sdkMap.put("interstitial", this);
        }

        if (ValretixAdsConfig.DEV_MODE) {

            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixInterstitialAd 初始化" + "\n\n");
        }

        // The null check comes after registration and the DEV_MODE log; the registration is undone
        // before it throws, so a later instance can still become the registered one.
        if (null == activity) {
            ClientProperties.sdkMap.remove("interstitial");
            throw new IllegalArgumentException("Activity is expired!");
        }
        this.mActivity = activity;

        // 初始化参数
        mAppkey = ClientProperties.getAppKey();
        mAppContext = ClientProperties.getApplicationContext();

        // Must be computed before syncConfig, which sends it with the request.
        adsList = InterstitialFactory.judgeThirdPartyPlatform();

        // 初始化模块
        initMoudule();

        // 配置同步
        syncConfig();

    }

    /**
     * Use the method of getting the interstitial ad cache status to judge whether the advertising block is within the blockRate range, and the ad block displays the limit
     *
     * @param ourBlockId An advertising block ID of our own platform
     * @return TRUE if the block passes the blockRate and show limit checks and its ad is cached, otherwise FALSE
     **/
    public boolean isReady(String ourBlockId) {
        // Passes judge = true, so the block-rate check runs, unlike the internal call from show.
        return isReady(ourBlockId, true);
    }

    /**
     * Checks run from cheapest to most specific. Only a call that reaches the cache lookup updates
     * readyFlags and retry; every earlier return leaves both unchanged.
     */
    public boolean isReady(String ourBlockId, boolean judge) {
        LogUtil.i(TAG, "---------------isReady getCacheReady---------------");
        // 环境异常则不往下走
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return false;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixInterstitialAd is not initialized");
            return false;
        }

        if (ValretixAdsConfig.DEV_MODE) {

            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixInterstitialAd isReady: " + ourBlockId + "\n\n");
        }

        // Before the first config sync has filled the manager and its three maps, this returns
        // false without reporting anything.
        if (getConfigProcessor() == null || getConfigProcessor().getAppBlockInfo() == null || getConfigProcessor().getThirdPartyAppInfo() == null || getConfigProcessor().getThirdPartyBlockInfos() == null) {
            return false;
        }

        // An empty id is reported only after the config check passes, so before configuration no
        // report is sent.
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "getCacheReady param error");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType("1701");
            ReportHelper.getInstance().reportInterstitial(builder);
            return false;
        }

        if (mAppContext == null) {
            return false;
        }

        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            Log.w(TAG, "getCacheReady network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType("1703");
            ReportHelper.getInstance().reportInterstitial(builder);
            return false;
        }

        // 判断广告块比例是否支持
        if (judge && !getConfigProcessor().judgeBlockIsAllow(ourBlockId)) {
            Log.w(TAG, "judge block rate not pass");
            return false;
        }

        // 判断广告块是否超过展示限制
        if (!getConfigProcessor().impressionLimit(ourBlockId)) {
            Log.w(TAG, "judge block show limit not pass");
            return false;
        }

        // Example: three misses in a row leave retry at 3 and preloading stays on priority
        // configs. A fourth miss makes retry 4, so downloadAd turns to normal configs until a hit
        // resets the count.
        boolean bResult = getConfigProcessor().getCacheReady(ourBlockId);
        if (!bResult) {
            Log.w(TAG, ourBlockId + " not cache ready");
            retry++;
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType("1700");
            ReportHelper.getInstance().reportInterstitial(builder);
            retry = 0;
        }
        // Runs on both hit and miss, so each readiness poll also tops up preloads for other
        // not-ready blocks.
        downloadAd();
        // bResult is a primitive, so the stored value is never null and show can unbox it after
        // containsKey.
        readyFlags.put(ourBlockId, bResult);
        return bResult;
    }

    /**
     * Shows the interstitial ad; isReady should be called before this method
     *
     * @param ourBlockId An advertising block ID of our own platform
     */
    public void show(Activity activity, String ourBlockId) {
        LogUtil.i(TAG, "---------------ValretixInterstitialAd show---------------");
        // 环境异常则不往下走
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixInterstitialAd is not initialized");
            return;
        }


        // The containsKey test comes first because get on a missing key would return null and fail
        // when unboxed. A stale true from an earlier isReady is accepted without rechecking the
        // cache.
        if (!readyFlags.containsKey(ourBlockId) || !readyFlags.get(ourBlockId)) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method before the show method!");
            boolean isReady = isReady(ourBlockId, false);
            if (!isReady) {
                return;
            }
        }

        if (ValretixAdsConfig.DEV_MODE) {

            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixInterstitialAd show: " + ourBlockId + "\n\n");
        }

        // The readiness check above runs first, so with an empty id and no stored flag, isReady's
        // report and early return happen before this message.
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "show param error");
            return;
        }

        // Uses the passed activity's application context rather than mAppContext.
        if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
            Log.w(TAG, "show network connection failed");
            return;
        }

        // Repeats the show-limit check, because a stored true flag skips isReady and the limit may
        // have been reached since then.
        if (!checkBlockLimit(ourBlockId)) {
            Log.w(TAG, "over than show limit");
            return;
        }

        // A chosen priority config is shown first and returns at once, after setting the readyFlags
        // entry to false as the normal path does.
        Map<String, ThirdPartyBlockInfo> mThirdBlockInfoMap = getConfigProcessor().getThirdPartyBlockInfos();
        ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdBlockInfoMap.get(ourBlockId);
        if (thirdPartyBlockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig choseBlockConfig = getConfigProcessor().chosePrioritBlockConfig(ourBlockId, thirdPartyBlockInfo.getPrioritConfig());
            if (choseBlockConfig != null) {
                String platform = choseBlockConfig.getThirdPartyName();
                // getPlatform only looks up an existing platform; without a prior preload through
                // downloadAdResource it yields null, and nothing is shown even though the flag is
                // still cleared.
                BasePlatform basePlatform = InterstitialFactory.getPlatform(ourBlockId, platform);
                if (basePlatform != null) {
                    basePlatform.show(activity, choseBlockConfig.getThirdPartyBlockId(), ourBlockId);
                }
                readyFlags.put(ourBlockId, false);
                return;
            }
        }

        // Normal path: the first config whose third-party name matches the chosen platform is
        // shown, once, even when several configs name that platform.
        ThirdPartyAppInfo info = getConfigProcessor().choseLuckyPlatform(ourBlockId);
        if (info != null) {
            Log.d(TAG, "thirdPartyPlatformInfoBean-->" + info);

            Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfos = getConfigProcessor().getThirdPartyBlockInfos();
            ThirdPartyBlockInfo blockInfo = thirdPartyBlockInfos.get(ourBlockId);
            if (blockInfo != null) {
                List<BlockConfig> configs = blockInfo.getConfigs();
                if (configs != null && !configs.isEmpty()) {
                    for (BlockConfig config : configs) {
                        if (!TextUtils.isEmpty(info.getThirdPartyName()) && !TextUtils.isEmpty(config.getThirdPartyName())) {
                            if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                                String thirdPartyBlockId = config.getThirdBlockId();
                                String platform = config.getThirdPartyName();
                                BasePlatform basePlatform = InterstitialFactory.getPlatform(ourBlockId, platform);
                                if (basePlatform != null) {
                                    basePlatform.show(activity, thirdPartyBlockId, ourBlockId);
                                }
                                break;
                            }

                        } else {
                            Log.e(TAG, "info.getName is null or config.get3rdName is null");
                        }
                    }
                } else {
                    Log.e(TAG, "blockInfo.getConfigs() is Empty");
                }
            } else {
                Log.e(TAG, "blockInfo is null");
            }
        } else {
            Log.e(TAG, "info is null");
        }
        // Cleared on every path that reaches here, so the next show runs isReady again unless the
        // caller calls it first.
        readyFlags.put(ourBlockId, false);

    }

    /**
     * Module initialization
     */
    private void initMoudule() {
        // The guard makes the init report and the flag change happen once per instance.
        if (!isInit) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("15");
            ReportHelper.getInstance().reportInterstitial(builder);
            isInit = true;
        }
    }

    /**
     * 检查当前网络是否允许预加载
     */
    private boolean checkGlobalEnv() {
        // When supportNetworkType is 0, preloading is allowed only while getSimpleNetwork reports
        // "wifi"; with no global config, any network is allowed.
        GlobalConfig globalConfigBean = getConfigProcessor().getGlobalConfig();

        // 预加载是否支持蜂窝网络
        if (globalConfigBean != null && globalConfigBean.getSupportNetworkType() == 0) {
            if (!ContextUtil.getSimpleNetwork(mAppContext).equals("wifi")) {
                Log.w(TAG, "Preload does not support the cellular network");
                return false;
            }
        }
        return true;
    }

    private void downloadAd() {

        // 环境异常
        if (!checkGlobalEnv()) {

            return;
        }

        // The manager can still be null before the first sync succeeds; then nothing is preloaded.
        InterstitialConfigManager interstitialConfigManager = getConfigProcessor();
        if (interstitialConfigManager != null) {
            Map<String, ThirdPartyAppInfo> thirdPartyAppInfos = interstitialConfigManager.getThirdPartyAppInfo();
            if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {

                // 优先级集合
                List<PrioritPlatformBean> prioritBeanList = interstitialConfigManager.getNotReadyPriorit();
                // 如果没有优先或优先加载的次数已经大于3次了，则执行普通的广告
                if (prioritBeanList.isEmpty() || retry > 3) {
                    // 普通广告集合
                    List<NormalPlatformBean> normalBeanList = interstitialConfigManager.getNotReadyNormal();
                    if (!normalBeanList.isEmpty()) {
                        for (NormalPlatformBean normal : normalBeanList) {
                            List<BlockConfig> list = normal.getList();
                            // Every config of every not-ready block is offered for preload;
                            // configs whose platform name has no app info give a null info, which
                            // downloadAdResource ignores.
                            for (BlockConfig blockConfig : list) {
                                if (blockConfig != null) {
                                    String name = blockConfig.getThirdPartyName();
                                    String blockId = blockConfig.getThirdBlockId();
                                    downloadAdResource(thirdPartyAppInfos.get(name), blockId, normal.getOurBlockId(), NORMAL);
                                }
                            }
                        }
                    }

                } else {
                    for (PrioritPlatformBean prioritPlatformBean : prioritBeanList) {
                        List<PrioritBlockConfig> list = prioritPlatformBean.getList();
                        for (PrioritBlockConfig prioritBlockConfig : list) {
                            if (prioritBlockConfig != null) {
                                String name = prioritBlockConfig.getThirdPartyName();
                                String blockId = prioritBlockConfig.getThirdPartyBlockId();
                                downloadAdResource(thirdPartyAppInfos.get(name), blockId, prioritPlatformBean.getOurBlockId(), PRIORIT);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reuses the platform object registered for the block and platform name, creating it on first
     * use, so show can later find it through getPlatform.
     */
    private void downloadAdResource(ThirdPartyAppInfo info, String blockId, String ourBlockId, int adTypeFlag) {
        if (info == null || getConfigProcessor() == null || getConfigProcessor().getThirdPartyAppInfo() == null) {
            return;
        }
        String name = info.getThirdPartyName();
        BasePlatform basePlatform = InterstitialFactory.getPlatform(ourBlockId, name);
        if (basePlatform == null) {
            basePlatform = InterstitialFactory.createPlatform(ourBlockId, name);
        }

        if (basePlatform != null) {

            int code = basePlatform.getStatusCode(ourBlockId);
            // Status codes 1 and 2 skip starting another preload for this block on this platform.
            if (code == 1 || code == 2) {
                return;
            }

            String secret = "";

            // Names ending in "_YS" get a JSON secret bundling appSecret with the global template
            // show time and URL; without a global config those take GlobalConfig's defaults. If
            // JSON building fails, preload still runs with the initial value.
            if (name.endsWith("_YS")) {
                try {

                    JSONObject object = new JSONObject();
                    GlobalConfig globalConfig = getConfigProcessor().getGlobalConfig() != null ? getConfigProcessor().getGlobalConfig() : new GlobalConfig();

                    object.put("appSecret", info.getThirdPartyAppsecret());
                    object.put("time", globalConfig.getTemplateShowTime());
                    object.put("htmlUrl", globalConfig.getTemplateUrl());

                    secret = object.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                secret = info.getThirdPartyAppsecret();
            }

            platformPreload(basePlatform, info.getThirdPartyAppkey(), blockId, ourBlockId, secret, adTypeFlag);
        }
    }

    /**
     * adTypeFlag is final so the anonymous listener can read it when the ad is shown later.
     */
    private void platformPreload(BasePlatform basePlatform, String thirdPartyAppKey, String thirdPartyBlockId, String ourBlockId, String thirdPartyAppSecret, final int adTypeFlag) {

        // 平台预加载
        basePlatform.preload(mActivity, thirdPartyAppKey, thirdPartyBlockId, thirdPartyAppSecret, ourBlockId, new InterstitialAdEventListener() {

            @Override
            public void onAdClick(String ourBlockId) {
                LogUtil.d(TAG, "onAdClick:" + ourBlockId);
            }

            @Override
            public void onAdShow(String ourBlockId, String platform) {
                LogUtil.d(TAG, "onAdShow:" + ourBlockId);

                // Each display counts once against the block and once against a platform key; for
                // platform "abc" these are "interstitialabcpriorit" for a priority preload and
                // "interstitialabc" otherwise.
                ShowLimitHelper.updateShowLimit(ourBlockId);

                if (PRIORIT == adTypeFlag) {
                    ShowLimitHelper.updateShowLimit("interstitial" + platform + "priorit");
                } else {
                    ShowLimitHelper.updateShowLimit("interstitial" + platform);
                }
            }

            @Override
            public void onAdFailed(String ourBlockId, ValretixAdsError error, String desc) {
                LogUtil.d(TAG, "onAdFailed:" + ourBlockId + "   " + error + "   " + desc);
            }

            @Override
            public void onAdClose(String ourBlockId) {
                LogUtil.d(TAG, "onAdClose:" + ourBlockId);
                // Closing an ad triggers a fresh config sync, whose completion runs downloadAd
                // again and refills the cache.
                ValretixAdsConfig.adviewStatus = true;
                syncConfig();
            }

            @Override
            public void onCacheReady(String ourBlockId) {
                LogUtil.d(TAG, "onCacheReady:" + ourBlockId);
            }
        });


    }

    /**
     * Same check as isReady's limit step, so both paths enforce the same limit.
     */
    private boolean checkBlockLimit(String ourBlockId) {
        return getConfigProcessor().impressionLimit(ourBlockId);
    }

    private void syncConfig() {

        // 配置回调
        AdConfigRequestListener requestListener = new AdConfigRequestListener() {

            // Runs on each successful sync, including those started from onAdClose and
            // onMessageReceived, so each reports once and preloads again.
            @Override
            public void onFinished(String ourBlockId) {
                // 获取配置成功
                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }

                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("02");
                ReportHelper.getInstance().reportInterstitial(builder);

                downloadAd();
            }

        };

        // 配置
        AdConfigAnalysis.getInstance().syncConfig(mAppContext, mAppkey, 2, null, IdsUtil.getChannel(mAppContext), adsList, requestListener);
    }

    // 网络连接状态的判断
    public void onMessageReceived(String action) {

        // Same guards as the public ad methods: an uninitialised SDK or instance ignores the
        // message.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixInterstitialAd onMessageReceived is not initialized");
            return;
        }

        if (action != null) {
            // Only connectivity changes are handled, and only when the device is connected; other
            // actions are ignored.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //说明网络发生了变化
                //进行判断
                if (ContextUtil.isNetworkConnected(mAppContext)) {
                    // Preloads directly when a stored global config and block info already exist;
                    // otherwise a resync is needed first, and its completion preloads.
                    if (!TextUtils.isEmpty(getGlobalConfig()) && getConfigProcessor() != null && getConfigProcessor().getAppBlockInfo() != null) {
                        LogUtil.i(TAG, "Have network, have config, downloadAd");
                        downloadAd();
                    } else {
                        // 配置同步
                        LogUtil.i(TAG, "Have network, syncConfig");
                        syncConfig();
                    }
                }
            }
        } else {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
        }

    }

    /**
     * 获取配置容器
     */
    private InterstitialConfigManager getConfigProcessor() {
        // Fetched lazily and kept once non-null; a failed fetch or failed cast is swallowed and
        // retried on the next call.
        if (mInterstitialConfigManager == null) {
            try {
                mInterstitialConfigManager = (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInterstitialConfigManager;
    }

    private String getGlobalConfig() {
        // Returns null without a context and "" when the key is absent; the caller treats both as
        // no config through TextUtils.isEmpty.
        return (mAppContext == null) ? null : mAppContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE).getString("interstitial_global_config", "");
    }
}
