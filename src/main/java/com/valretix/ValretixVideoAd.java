/*
 * Runs one rewarded-video placement per process on top of the global SDK. The constructor
 * registers the instance in ClientProperties.sdkMap under "video" and requests the video config.
 * When the config arrives, the third-party list is loaded and ad material is preloaded. isReady
 * passes through init, block id, network, rate and show-limit gates, then reads the config
 * manager's cache state, records a per-block flag and starts preloading again. show uses that flag
 * to pick a priority config or a chosen platform and hands playback to the adapter from
 * VideoFactory. The listener given at preload forwards platform events to the app and updates show
 * limits.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.Exceptions;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.AliyunVideo;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideo;
import com.valretix.platform.video.ChangxianVideo;
import com.valretix.platform.video.DomobVideo;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.VungleVideo;
import com.valretix.platform.video.YeziVideo;
import com.valretix.platform.video.ZalrelorVideo;
import com.valretix.platform.video.YumiVideo;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * module associated with the RewardVideo
 */
public class ValretixVideoAd {

    private static final String TAG = "ValretixAds_ValretixVideoAd";

    /**
     * adList is fixed at construction. readyFlags holds per-block ready flags, and retry holds
     * consecutive cache misses.
     */
    private VideoConfigManager mVideoConfigManager;
    /**
     * App callback target. It may be null, so every forwarding call checks it first.
     */
    private IValretixAdsListener mValretixAdsListener;
    private Context mContext;
    /**
     * Used when opening the acceptance tool and as the activity for preloads. If it is null,
     * platformPreload does nothing, so no material is ever preloaded.
     */
    private Activity mActivity;
    private String mAppKey;
    private String adList = "";
    /**
     * Counts cache misses in isReady. While it is 3 or less, downloadVideoAd preloads the priority
     * configs that are not ready. Above 3, it falls back to the normal configs. A cache hit resets
     * it to 0.
     */
    private int retry = 0;
    /**
     * show reads this map. An absent or false entry makes show check the live cache first. Every
     * path through show that reaches a platform sets the entry back to false.
     */
    private HashMap<String, Boolean> readyFlags = new HashMap<String, Boolean>();
    //是否初始化过了
    private boolean isInit = false;

    /**
     * Passed through preload as type. onVideoStarted then bumps the priority show-limit key
     * ("video" + platform + "priorit") instead of the plain platform key.
     */
    private static final int PRIORIT = 1;
    private static final int NORMAL = 2;

    /**
     * 构造 激励视频 实例
     */
    public ValretixVideoAd(Activity activity, IValretixAdsListener listener) {
        Log.i("ValretixAds_PRODUCT_INFO", "author:DevA email:deva@mail.example "
                + "version:3.7.0 product:" + "ValretixVideoAd");

        Log.i(TAG, "----------ValretixVideoAd init----------");
        // Returning here leaves isInit false. Every public instance method then logs and bails, so
        // the object is inert.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        // Only the first instance to register gets set up. A later instance returns here with
        // isInit false, so its isReady is false and its show does nothing.
        if (ClientProperties.sdkMap.containsKey("video")) {
            return;
        } else {
            ClientProperties.sdkMap.put("video", this);
        }
        // In dev mode each API call appends a timestamped line to the acceptance tool's interface
        // log.
        if (ValretixAdsConfig.DEV_MODE) {
            //验收数据处理
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime
                    + " ValretixVideoAd 初始化" + "\n\n");
        }

        // This check runs after the "video" entry was stored above. A null activity removes the
        // entry again and throws, so a later instance can still register.
        if (activity == null) {
            ClientProperties.sdkMap.remove("video");
            Exceptions.error("RewardVideo INITIALIZE_FAILED：activity not be null");
            throw new IllegalArgumentException("Activity is expired!");
        } else {
            mActivity = activity;
            // The context comes from ClientProperties' application context rather than the
            // activity. It is used for network checks, preferences and the config request.
            mContext = ClientProperties.getApplicationContext();
            mAppKey = ClientProperties.getAppKey();
            mValretixAdsListener = listener;
            // The factory's platform list is captured once and sent with every config request made
            // by syncConfig.
            adList = VideoFactory.getInstance().getPlatformList();
            //打点
            ReportHelper.Builder builder = new ReportHelper.Builder();
            // Reports the construction event before the config request starts.
            builder.setEventType("15");
            ReportHelper.getInstance().reportVideo(builder);
            // isInit is set before the asynchronous config request is sent. isReady may therefore
            // be called before any config exists, and it then returns false through the manager
            // checks.
            isInit = true;
            //请求配置
            syncConfig();

        }
    }

    /**
     * 检测广告位是否有广告可播放
     * 建议游戏在调用广告播放之前先检测
     */
    public boolean isReady(String ourBlockId) {
        Log.i(TAG, "---------------ValretixVideoAd isReady---------------");
        long old = System.currentTimeMillis();
        boolean isReady;
        // The checks run in a fixed order. The first failing one decides the result and skips
        // everything after it, including preload and the retry count.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            isReady = false;
        } else if (!isInit) {
            Log.e(TAG, "ValretixVideoAd is not initialized");
            isReady = false;
        } else {
            //验收数据处理
            if (ValretixAdsConfig.DEV_MODE) {
                Date date = new Date(System.currentTimeMillis());
                String realTime = ClientProperties.sSimpleDateFormat.format(date);
                AcceptanceTools.getInstance().setInterfaceInfo(realTime
                        + " ValretixVideoAd isReady: " + ourBlockId + "\n\n");
            }
            // An empty or null block id reports event 1701 and returns false without touching
            // readyFlags.
            if (TextUtils.isEmpty(ourBlockId)) {
                Log.e(TAG, "isReady ourBlockId error");
                ReportHelper.Builder builder = new ReportHelper.Builder();
                builder.setBlockId(ourBlockId).setEventType("1701");
                ReportHelper.getInstance().reportVideo(builder);
                isReady = false;
            } else if (mContext == null) {
                Log.e(TAG, "getCacheReady context error");
                isReady = false;
            } else if (!NetworkUtil.isConnected(mContext)) {
                Log.w(TAG, "getCacheReady network connection failed");
                ReportHelper.Builder builder = new ReportHelper.Builder();
                builder.setBlockId(ourBlockId).setEventType("1703");
                ReportHelper.getInstance().reportVideo(builder);
                isReady = false;
            } else {
                // This is null when the processor lookup threw. The result is then false with no
                // preload.
                VideoConfigManager videoConfigManager = getConfigProcessor();
                if (videoConfigManager == null) {
                    isReady = false;
                } else if (!videoConfigManager.judgeBlockIsAllowNew(ourBlockId)) {
                    Log.w(TAG, "judge block rate not pass");
                    isReady = false;
                } else if (!videoConfigManager.impressionLimitNew(ourBlockId)) {
                    Log.w(TAG, "judge block show limit not pass");
                    isReady = false;
                } else {
                    // A miss increments retry. A hit reports event 1700 and resets retry. Example:
                    // four misses in a row leave retry at 4, so that fourth call's downloadVideoAd
                    // skips the priority configs and preloads the normal ones.
                    isReady = videoConfigManager.getCacheReady(ourBlockId);
                    if (!isReady) {
                        Log.w(TAG, ourBlockId + " not cache ready");
                        //尝试加载
                        retry++;
                    } else {

                        ReportHelper.Builder builder = new ReportHelper.Builder();
                        builder.setBlockId(ourBlockId).setEventType("1700");
                        ReportHelper.getInstance().reportVideo(builder);

                        retry = 0;
                    }
                    // Preload runs on both hit and miss, after retry is updated. The value just
                    // set therefore decides between priority and normal configs.
                    downloadVideoAd();
                    // Stored so show can skip the cache check when this block was last reported
                    // ready.
                    readyFlags.put(ourBlockId, isReady);
                    long time = System.currentTimeMillis() - old;
                    Log.d(TAG, "isReady() " + ourBlockId + " expend " + time + "ms");
                }
            }
        }
        return isReady;
    }

    /**
     * 播放广告
     */
    public void show(Activity activity, String ourBlockId) {
        Log.i(TAG, "---------------ValretixVideoAd show---------------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd is not initialized");
            return;
        }
        //验收数据处理
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime
                    + " ValretixVideoAd show: " + ourBlockId + "\n\n");
        }
        // With no true flag, show falls back to a live cache check. If the block is not cached,
        // show returns silently without any listener callback.
        if (!readyFlags.containsKey(ourBlockId) || !readyFlags.get(ourBlockId)) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method first!");
            if (!getConfigProcessor().getCacheReady(ourBlockId)) {
                return;
            }
        }

        // Parameter and network failures call onAdsDismissed with ERROR, then onAdsFailure. Both
        // callbacks go to the app listener.
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "show param error");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show param error");
            }
            return;
        } else if (!NetworkUtil.isConnected(mContext)) {
            Log.w(TAG, "network connection failed");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "network error");
            }
            return;
        } else if (!checkBlockLimit(ourBlockId)) {
            Log.w(TAG, "over than show limit");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show limit over");
            }
            return;
        }
        //优先广告位配置
        Map<String, ThirdPartyBlockInfo> mThirdBlockInfoMap = getConfigProcessor().getThirdPartyBlockInfos();
        ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdBlockInfoMap.get(ourBlockId);
        // A chosen priority config wins and returns at once, resetting the block's ready flag as
        // the end does.
        if (thirdPartyBlockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig = getConfigProcessor().chosePrioritBlockConfig(thirdPartyBlockInfo.getPrioritConfig());
            if (prioritBlockConfig != null) {
                VideoFactory.getInstance().getPlatform(prioritBlockConfig.getThirdPartyName()).show(activity, prioritBlockConfig.getThirdPartyBlockId(), ourBlockId);
                readyFlags.put(ourBlockId, false);
                return;
            }
        }

        // The config manager picks the platform. Its third-party block id comes from the block's
        // configs, matched by platform name.
        ThirdPartyAppInfo info = getConfigProcessor().choseLuckyPlatformNew(ourBlockId);
        if (info != null) {
            Map<String, ThirdPartyBlockInfo> blockInfoMap = getConfigProcessor().getThirdPartyBlockInfos();
            ThirdPartyBlockInfo blockInfo = blockInfoMap.get(ourBlockId);
            if (blockInfo != null) {
                if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                    // show is called for the first config whose name matches the chosen platform
                    // only, even when several configs name that platform.
                    for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                        // Configs or chosen platforms with an empty name are skipped, and the loop
                        // moves on to the next config.
                        if (TextUtils.isEmpty(info.getThirdPartyName()) || TextUtils.isEmpty(config.getThirdPartyName())) {
                            Log.e(TAG, "info.getName is null or config.get3rdName is null");
                            continue;

                        }
                        if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                            String thirdPartyBlockId = config.getThirdBlockId();
                            VideoFactory.getInstance().getPlatform(info.getThirdPartyName()).show(activity, thirdPartyBlockId, ourBlockId);
                            break;
                        }
                    }
                } else {
                    Log.e(TAG, "blockInfo.getConfigs() is Empty");
                }
            } else {
                Log.e(TAG, "blockInfo is null");
            }
        } else {
            // Each failure in this chain only logs. No listener callback fires, and the ready flag
            // is still reset below.
            Log.e(TAG, "info is null");
        }

        //重置
        readyFlags.put(ourBlockId, false);
    }

    /**
     * 检查广告位展示次数限制
     */
    private boolean checkBlockLimit(String blockId) {
        // Uses the same impressionLimitNew gate that isReady applies. True means the block may
        // still be shown.
        return getConfigProcessor().impressionLimitNew(blockId);
    }

    /*
    * 请求下发的广告配置
    */
    private void syncConfig() {
        // onFinished runs when AdConfigAnalysis completes the request. It opens the acceptance
        // tool in dev mode, reports event "02", loads the third-party list and preloads. The
        // third-party list must be loaded before downloadVideoAd reads the app info map.
        AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {

            @Override
            public void onFinished(String ourBlockId) {

                //验收数据处理
                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }

                ReportHelper.Builder builder = new ReportHelper.Builder();
                builder.setEventType("02");
                ReportHelper.getInstance().reportVideo(builder);

                //获取三方列表
                getConfigProcessor().getThirdPartyList();
                //视频素材预加载
                downloadVideoAd();
            }
        };

        //请求信息接口
        AdConfigAnalysis.getInstance().syncConfig(mContext, mAppKey
                , 1
                , null, IdsUtil.getChannel(mContext),
                adList, adConfigRequestListener);
    }

    /*
    * 检查预加载的网络环境
    */
    private boolean checkGlobalEnv() {
        // A support type of 0 limits preload to Wi-Fi. Example: type 0 on a cellular connection
        // returns false, so downloadVideoAd does nothing. With no global config, preload is
        // allowed on any network.
        GlobalConfig globalConfig = getConfigProcessor().getGlobalConfig();
        if (globalConfig != null && globalConfig.getSupportNetworkType() == 0
                && NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(mContext)) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    /**
     * Returns without preloading when the network rule fails, the manager is null, or no
     * third-party app info is loaded yet.
     */
    private void downloadVideoAd() {
        if (!checkGlobalEnv()) {
            return;
        }
        VideoConfigManager videoConfigManager = getConfigProcessor();
        if (videoConfigManager != null) {
            Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = videoConfigManager.getThirdPartyAppInfo();
            if (!thirdPartyAppInfoMap.isEmpty()) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = videoConfigManager.getNotReadyPriorit();
                // Priority configs are preloaded while there are unready ones and retry is at most
                // 3. Otherwise the normal unready configs are preloaded.
                if (!prioritBlockConfigs.isEmpty() && retry <= 3) {
                    //优先广告位配置
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        if (prioritBlockConfig != null) {
                            String name = prioritBlockConfig.getThirdPartyName();
                            String blockId = prioritBlockConfig.getThirdPartyBlockId();
                            // A name missing from the app info map gives null here.
                            // downloadAdResource treats that as an empty name and returns.
                            downloadAdResource(thirdPartyAppInfoMap.get(name), blockId, videoConfigManager, PRIORIT);
                        }
                    }
                } else {
                    List<ThirdPartyBlockInfo.BlockConfig> configs = videoConfigManager.getNotReadyPlatformNew();
                    if (!configs.isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig config : configs) {
                            if (config != null) {
                                String name = config.getThirdPartyName();
                                String blockId = config.getThirdBlockId();
                                downloadAdResource(thirdPartyAppInfoMap.get(name), blockId, videoConfigManager, NORMAL);
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    * 下载预加载广告
    */
    private void downloadAdResource(ThirdPartyAppInfo info, String blockId, VideoConfigManager videoConfigManager, int type) {
        // An empty block info map means no block config is loaded yet, so nothing can be
        // preloaded.
        Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap = videoConfigManager.getThirdPartyBlockInfos();

        if (thirdPartyBlockInfoMap.isEmpty()) {
            Log.e(TAG, "getBlockInfoMap is null");
            return;
        }

        // A null info or an empty platform name stops the preload before any adapter is looked up
        // or created.
        String name = info == null ? null : info.getThirdPartyName();
        String appsecret = "";
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "info.getName() is null");
            return;
        }


        BaseVideoPlatform adPlatform = VideoFactory.getInstance().getPlatform(name);
        if (adPlatform == null) {
            // Platforms are created lazily on first preload. A name the factory has no adapter
            // for gives none, and there is nothing to preload.
            adPlatform = VideoFactory.getInstance().createAdPlatform(name);
        }
        if (adPlatform == null) {
            return;
        }
        // An adapter reporting status 1 or 2 is not preloaded again.
        int code = adPlatform.getStatusCode();
        if (code == 1 || code == 2) {
            return;
        }

        // Names ending in "_YS" get the secret wrapped in JSON with the template show time and
        // URL (GlobalConfig's defaults without a global config). Others get the raw secret. If
        // the JSON build fails, appsecret stays "" and preload still runs.
        if (name.endsWith("_YS")) {
            try {
                JSONObject jsonObject = new JSONObject();
                GlobalConfig globalConfig = videoConfigManager.getGlobalConfig() != null ? videoConfigManager.getGlobalConfig() : new GlobalConfig();
                jsonObject.put("appSecret", info.getThirdPartyAppsecret());
                jsonObject.put("time", globalConfig.getTemplateShowTime());
                jsonObject.put("htmlUrl", globalConfig.getTemplateUrl());
                appsecret = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            appsecret = info.getThirdPartyAppsecret();
        }

        // The app key, block id and the secret built above go to platformPreload together with the
        // type, which later selects the show-limit key.
        platformPreload(name, info.getThirdPartyAppkey(), blockId, appsecret, type);

    }

    /**
     * The adapter is fetched again by name. It exists because downloadAdResource created it if
     * needed. A null activity skips the preload with no callback.
     */
    private void platformPreload(final String name, String appkey, final String blockId, String appSecret, final int type) {
        if (mActivity != null) {
            VideoFactory.getInstance().getPlatform(name).preload(mActivity, appkey, blockId, appSecret, new VideoEventListener() {


                @Override
                public void onVideoFailed(String ourBlockId, ValretixAdsError error, String message) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "video error");
                    }
                }

                @Override
                public void onVideoStarted(String ourBlockId, String platform) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsPresent(ourBlockId);
                    }
                    ShowLimitHelper.updateShowLimit(ourBlockId);
                    if (type == PRIORIT) {
                        ShowLimitHelper.updateShowLimit("video" + platform + "priorit");
                    } else {
                        ShowLimitHelper.updateShowLimit("video" + platform);
                    }
                    syncConfig();
                }

                @Override
                public void onVideoFinished(String ourBlockId, boolean reward) {
                    if (mValretixAdsListener != null) {
                        if (reward) {
                            mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.COMPLETED);
                        } else {
                            mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                        }
                    }
                }

                @Override
                public void onVideoClick(String ourBlockId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsClick(ourBlockId);
                    }
                }

                @Override
                public void onVideoReady(String ourBlockId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsReady(ourBlockId);
                    }
                }

                @Override
                public void onPlayFailed(String ourBlockId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Reacts only when a connectivity-change action arrives and the device is connected. Other
     * actions are ignored.
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd onMessageReceived is not initialized");
            return;
        }
        if (action == null) {
            Log.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") && NetworkUtil.isConnected(mContext)) {
            // With a stored global config and block info present, the third-party list is reloaded
            // and preload runs without a new request. Otherwise the config is requested again.
            // getGlobalConfig returns null with no context, which counts as empty here.
            if (!TextUtils.isEmpty(getGlobalConfig()) && getConfigProcessor() != null
                    && getConfigProcessor().getAppBlockInfo() != null) {
                LogUtil.i(TAG, "Have network, have config, downloadVideoAd");
                getConfigProcessor().getThirdPartyList();
                downloadVideoAd();
            } else {
                LogUtil.i(TAG, "Have network, syncConfig");
                syncConfig();
            }
        }
    }

    /**
     * The processor is cached after the first successful lookup. If the lookup or cast throws, the
     * field stays null and the next call tries again.
     */
    private VideoConfigManager getConfigProcessor() {
        if (mVideoConfigManager == null) {
            try {
                mVideoConfigManager = (VideoConfigManager) AdConfigAnalysis.getInstance()
                        .getConfigProcessor(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVideoConfigManager;
    }

    /**
     * Reads "video_global_config" from the "ValretixAds" preferences. The value is "" when the key
     * is absent.
     */
    private String getGlobalConfig() {
        if (mContext == null) {
            return null;
        }
        SharedPreferences sp = mContext.getSharedPreferences(
                "ValretixAds", Context.MODE_PRIVATE);
        return sp.getString("video_global_config", "");
    }

    /**
     * Kept as a lifecycle hook and does nothing.
     */
    public static void onStart() {
    }

    /**
     * Static, so it acts on the factory's adapters no matter which instance exists. Each adapter
     * is resumed only if the factory returns one for its name, and each cast assumes that name
     * maps to that adapter class.
     */
    public static void onResume() {
        BaseVideoPlatform yumiBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Yumi");
        if (yumiBaseVideoPlatform != null) {
            YumiVideo yumiVideo = (YumiVideo) yumiBaseVideoPlatform;
            yumiVideo.onResume();
        }
        BaseVideoPlatform vungleBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Vungle");
        if (vungleBaseVideoPlatform != null) {
            VungleVideo vungleVideo = (VungleVideo) vungleBaseVideoPlatform;
            vungleVideo.onResume();
        }
        BaseVideoPlatform centrixLinkBaseVideoPlatform = VideoFactory.getInstance().getPlatform("CentrixLink");
        if (centrixLinkBaseVideoPlatform != null) {
            CentrixLinkVideo centrixLinkVideo = (CentrixLinkVideo) centrixLinkBaseVideoPlatform;
            centrixLinkVideo.onResume();
        }

        BaseVideoPlatform yeziBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Yezi");
        if (yeziBaseVideoPlatform != null) {
            YeziVideo yeziVideo = (YeziVideo) yeziBaseVideoPlatform;
            yeziVideo.onResume();
        }


        BaseVideoPlatform zalrelorBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Zalrelor");
        if (zalrelorBaseVideoPlatform != null) {
            ZalrelorVideo zalrelorVideo = (ZalrelorVideo) zalrelorBaseVideoPlatform;
            zalrelorVideo.onResume();
        }

        BaseVideoPlatform aliyunBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Aliyun");
        if (aliyunBaseVideoPlatform != null) {
            AliyunVideo aliyunVideo = (AliyunVideo) aliyunBaseVideoPlatform;
            aliyunVideo.onResume();
        }

        // This adapter is looked up under the key "Supersonic" but cast to IronSourceVideo.
        BaseVideoPlatform ironSourceBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Supersonic");
        if (ironSourceBaseVideoPlatform != null) {
            IronSourceVideo ironSourceVideo = (IronSourceVideo) ironSourceBaseVideoPlatform;
            ironSourceVideo.onResume();
        }

        BaseVideoPlatform admobBaseVideoPlatform = VideoFactory.getInstance().getPlatform("AdMob");
        if (admobBaseVideoPlatform != null) {
            AdMobVideo adMobVideo = (AdMobVideo) admobBaseVideoPlatform;
            adMobVideo.onResume();
        }

        BaseVideoPlatform kingsoftBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Kingsoft");
        if (kingsoftBaseVideoPlatform != null) {
            KingsoftVideo kingsoftVideo = (KingsoftVideo) kingsoftBaseVideoPlatform;
            kingsoftVideo.onResume();
        }

    }

    /**
     * Pauses the same factory adapters found by name, skipping any name that returns no adapter.
     */
    public static void onPause() {
        BaseVideoPlatform yumiBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Yumi");
        if (yumiBaseVideoPlatform != null) {
            YumiVideo yumiVideo = (YumiVideo) yumiBaseVideoPlatform;
            yumiVideo.onPause();
        }
        BaseVideoPlatform vungleBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Vungle");
        if (vungleBaseVideoPlatform != null) {
            VungleVideo vungleVideo = (VungleVideo) vungleBaseVideoPlatform;
            vungleVideo.onPause();
        }
        BaseVideoPlatform centrixLinkBaseVideoPlatform = VideoFactory.getInstance().getPlatform("CentrixLink");
        if (centrixLinkBaseVideoPlatform != null) {
            CentrixLinkVideo centrixLinkVideo = (CentrixLinkVideo) centrixLinkBaseVideoPlatform;
            centrixLinkVideo.onPause();
        }

        BaseVideoPlatform yeziBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Yezi");
        if (yeziBaseVideoPlatform != null) {
            YeziVideo yeziVideo = (YeziVideo) yeziBaseVideoPlatform;
            yeziVideo.onPause();
        }

        BaseVideoPlatform zalrelorBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Zalrelor");
        if (zalrelorBaseVideoPlatform != null) {
            ZalrelorVideo zalrelorVideo = (ZalrelorVideo) zalrelorBaseVideoPlatform;
            zalrelorVideo.onPause();
        }

        BaseVideoPlatform ironSourceBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Supersonic");
        if (ironSourceBaseVideoPlatform != null) {
            IronSourceVideo ironSourceVideo = (IronSourceVideo) ironSourceBaseVideoPlatform;
            ironSourceVideo.onPause();
        }

        BaseVideoPlatform admobBaseVideoPlatform = VideoFactory.getInstance().getPlatform("AdMob");
        if (admobBaseVideoPlatform != null) {
            AdMobVideo adMobVideo = (AdMobVideo) admobBaseVideoPlatform;
            adMobVideo.onPause();
        }

        BaseVideoPlatform kingsoftBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Kingsoft");
        if (kingsoftBaseVideoPlatform != null) {
            KingsoftVideo kingsoftVideo = (KingsoftVideo) kingsoftBaseVideoPlatform;
            kingsoftVideo.onPause();
        }
    }

    /**
     * Kept as a lifecycle hook and does nothing.
     */
    public static void onStop() {
    }

    /**
     * Destroys each adapter the factory returns by name. This set also includes Domob and
     * Changxian, which the resume and pause hooks do not touch.
     */
    public static void onDestroy() {
        BaseVideoPlatform yumiBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Yumi");
        if (yumiBaseVideoPlatform != null) {
            YumiVideo yumiVideo = (YumiVideo) yumiBaseVideoPlatform;
            yumiVideo.onDestory();
        }
        BaseVideoPlatform vungleBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Vungle");
        if (vungleBaseVideoPlatform != null) {
            VungleVideo vungleVideo = (VungleVideo) vungleBaseVideoPlatform;
            vungleVideo.onDestroy();
        }
        BaseVideoPlatform domobBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Domob");
        if (domobBaseVideoPlatform != null) {
            DomobVideo domobVideo = (DomobVideo) domobBaseVideoPlatform;
            domobVideo.onDestroy();
        }
        BaseVideoPlatform centrixLinkBaseVideoPlatform = VideoFactory.getInstance().getPlatform("CentrixLink");
        if (centrixLinkBaseVideoPlatform != null) {
            CentrixLinkVideo centrixLinkVideo = (CentrixLinkVideo) centrixLinkBaseVideoPlatform;
            centrixLinkVideo.onDestroy();
        }

        BaseVideoPlatform changxianBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Changxian");
        if (changxianBaseVideoPlatform != null) {
            ChangxianVideo changxianVideo = (ChangxianVideo) changxianBaseVideoPlatform;
            changxianVideo.onDestroy();
        }

        BaseVideoPlatform yeziBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Yezi");
        if (yeziBaseVideoPlatform != null) {
            YeziVideo yeziVideo = (YeziVideo) yeziBaseVideoPlatform;
            yeziVideo.onDestroy();
        }

        BaseVideoPlatform zalrelorBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Zalrelor");
        if (zalrelorBaseVideoPlatform != null) {
            ZalrelorVideo zalrelorVideo = (ZalrelorVideo) zalrelorBaseVideoPlatform;
            zalrelorVideo.onDestroy();
        }

        BaseVideoPlatform admobBaseVideoPlatform = VideoFactory.getInstance().getPlatform("AdMob");
        if (admobBaseVideoPlatform != null) {
            AdMobVideo adMobVideo = (AdMobVideo) admobBaseVideoPlatform;
            adMobVideo.onDestory();
        }

        BaseVideoPlatform kingsoftBaseVideoPlatform = VideoFactory.getInstance().getPlatform("Kingsoft");
        if (kingsoftBaseVideoPlatform != null) {
            KingsoftVideo kingsoftVideo = (KingsoftVideo) kingsoftBaseVideoPlatform;
            kingsoftVideo.onDestroy();
        }
    }

}
