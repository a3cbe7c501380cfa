/*
 * Mediates a splash ad across third-party platforms. parseData checks a server config map and
 * stores its global config, block id, platform list and block list in preferences.
 * chosePlatformAndShow later reads those two lists back, picks one block config by a weighted
 * random draw, and asks SplashFactory for the matching platform to preload and show into the
 * container. Every outcome reaches the caller through a wrapping listener that reports the
 * strategy's own block id instead of the platform's, so chosePlatformAndShow only finds data after
 * parseData has stored it, in this run or an earlier one.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.SplashConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashMediationStrategy implements SplashStrategy {

    private static final String TAG = "ValretixAds_SplashMediationStrategy";
    /**
     * Set only when parseData receives a server info, and handed on to the splash config manager.
     */
    private ServerInfo mServerInfo;
    private Context mContext;
    private Activity mActivity;
    private ViewGroup mContainer;
    /**
     * Fetched lazily by getConfigProcessor; do not read it directly.
     */
    private SplashConfigManager mSplashConfigManager;
    /**
     * Holds the global config from the last successful parseData; show reads its isShowView flag.
     */
    private GlobalConfig mGlobalConfig;
    private String mAppKey;
    private String mOurBlockId;
    private SplashAdListener mSplashAdListener;
    /**
     * Name of the platform picked by the most recent show call, or null before any pick.
     */
    private String mPlatformName;
    /**
     * Becomes true as soon as a platform object is created, even if it then reports not ready;
     * nothing here resets it.
     */
    private boolean initFinished;

    public SplashMediationStrategy(Activity activity, ViewGroup container,String appkey,String blockId,final SplashAdListener splashAdListener) {
        // The application context is kept apart from the activity, which show passes to the
        // platform's preload.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mContainer = container;
        mAppKey = appkey;
        mOurBlockId = blockId;
        // Wraps the caller's listener so that every platform callback reports mOurBlockId rather
        // than the platform's own block id.
        mSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdsReady(String ourBlock) {
                // 开屏不需要处理次回调
            }

            @Override
            public void onAdsPresent(String blockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsPresent(mOurBlockId);
                }
            }

            @Override
            public void onAdSkip(long elapseTime) {
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip(elapseTime);
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsClick(mOurBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String blockId,ValretixAds.FinishState fs) {
                LogUtil.d(TAG, "onAdDismissed");
                if (splashAdListener != null) {
                    // Reports COMPLETED to the caller whatever finish state the platform passed
                    // in.
                    splashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onAdsFailure(String blockId,ValretixAdsError error,String errMsg) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsFailure(mOurBlockId, error,errMsg);
                }
            }
        };
        // Prepares the platform factory and creates config manager 4; getConfigProcessor looks up
        // the same 4, so the two values must stay equal.
        SplashFactory.judgeThirdPartySplashPlatform();
        AdConfigAnalysis.getInstance().createConfigManager(4);
    }

    @Override
    public void load() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory() {
    }


    @Override
    public void parseData(Map<String, Object> results) {
        // A null or empty map fails once and writes nothing to preferences.
        if (null == results || results.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"results config is null");
            }
            return;
        }
        GlobalConfig globalConfig = (GlobalConfig) results.get("globalConfig");
        List<AppBlockInfo> appBlockInfos = (List<AppBlockInfo>) results.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = (List<ThirdPartyAppInfo>) results.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (List<ThirdPartyBlockInfo>) results.get("thirdBlockList");
        ServerInfo serverInfo = (ServerInfo) results.get("serverInfo");
        // Sections are checked in a fixed order, and the first missing one reports a failure and
        // returns; sections already written stay in preferences.
        if (globalConfig != null) {
            mGlobalConfig = globalConfig;
            mGlobalConfig.setAppkey(mAppKey);
            // The app key and time stamp are set before encoding, so the saved copy carries them.
            mGlobalConfig.setTimeStamp(System.currentTimeMillis());
            PrefUtil.putString("splash_global_config",mGlobalConfig.encode(null).toString());

            LogUtil.d(TAG, "new globalConfig-->" + mGlobalConfig.toString());
        } else {
            LogUtil.w(TAG, "global config is null");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"global config is null");
            }
            return;
        }

        if (appBlockInfos != null && !appBlockInfos.isEmpty()) {
            // Only the first app block info is used; the others are ignored.
            AppBlockInfo appBlockInfo = appBlockInfos.get(0);
            String ourBlockId = appBlockInfo.getOurBlockId();
            if (!TextUtils.isEmpty(ourBlockId)) {

                PrefUtil.putString("splash_ourBlockId", ourBlockId);
            } else {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"adx config appblockinfo blockId is empty");
                }
                return;
            }
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"adx config appblockinfo is empty");
            }
            return;
        }

        if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            // Entries with an empty platform name are dropped. If all are dropped, an empty array
            // is stored and chosePlatformAndShow later fails with "third party info parse error".
            for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                    jsonArray.put(thirdPartyAppInfo.encode(null));
                }
            }
            PrefUtil.putString("splash_3rdParthInfo", jsonArray.toString());
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"3rdPartyInfo is null");
            }
            LogUtil.w(TAG, "third party info is null");
            return;
        }

        if (thirdPartyBlockInfos != null && !thirdPartyBlockInfos.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
                // Saved entries are filtered on getBlockId here, while chosePlatformAndShow
                // filters decoded entries on getBlockIdName.
                if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                    jsonArray.put(thirdPartyBlockInfo.encode(null));
                }
            }
            PrefUtil.putString("splash_3rdBlockList", jsonArray.toString());
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"thirdPartyBlockInfos is null");
            }
            LogUtil.w(TAG, "third blockList is null");
            return;
        }
        // A missing server info reports failure but leaves the earlier writes in place; it also
        // skips the update timestamp and the report.
        if (serverInfo != null) {
            mServerInfo = serverInfo;
            PrefUtil.putString("serverInfo", serverInfo.toString());
            // getConfigProcessor can return null if no manager is registered under 4, so the
            // server info is then kept only in this object and preferences.
            if (getConfigProcessor() != null) {
                getConfigProcessor().setServerInfo(mServerInfo);
            }
            // The update timestamp and the "02" report event happen only when every section was
            // present.
            PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());
            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("02");
            ReportHelper.getInstance().reportSplash(builder);
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"serverInfo is null");
            }
            LogUtil.w(TAG, "serverInfo is null");
        }
    }

    /**
     * Caches the manager once it is found; a null result is looked up again on the next call.
     */
    private SplashConfigManager getConfigProcessor() {
        if (mSplashConfigManager == null) {
            mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(4);
        }
        return mSplashConfigManager;
    }


    @Override
    public void downloadResource(AdData.AdInfo adInfo) {
    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        // 三方移动平台信息
        String thirdPartyInfoStr = PrefUtil.getString("splash_3rdParthInfo");
        // 三方移动流量块信息
        String thirdBlockListStr = PrefUtil.getString("splash_3rdBlockList");
        // Reads preferences rather than fields, so it works from whichever lists parseData stored
        // last, possibly in an earlier run.
        if (TextUtils.isEmpty(thirdPartyInfoStr)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"thirdPartyInfoStr is empty");
            }
            return;
        }
        if (TextUtils.isEmpty(thirdBlockListStr)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"thirdBlockListStr is empty");
            }
            return;
        }
        List<ThirdPartyAppInfo> thirdPartyAppInfos = null;
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = null;
        // A JSONException is only printed. The lists stay null or partly filled, and the null or
        // empty checks below turn that into a failure callback.
        try {
            JSONArray thirdPartyInfoJSONArray = new JSONArray(thirdPartyInfoStr);
            JSONArray thirdBlockListJSONArray = new JSONArray(thirdBlockListStr);
            if (thirdPartyInfoJSONArray.length() > 0) {
                thirdPartyAppInfos = new ArrayList<>();
                int length = thirdPartyInfoJSONArray.length();
                for (int i = 0; i < length; i++) {
                    ThirdPartyAppInfo serverData = new ThirdPartyAppInfo();
                    serverData.decode(thirdPartyInfoJSONArray.optJSONObject(i));
                    if (!TextUtils.isEmpty(serverData.getThirdPartyName())) {
                        thirdPartyAppInfos.add(serverData);
                    }
                }
            }
            if (thirdBlockListJSONArray.length() > 0) {
                thirdPartyBlockInfos = new ArrayList<>();
                int length = thirdBlockListJSONArray.length();
                for (int i = 0; i < length; i++) {
                    ThirdPartyBlockInfo serverData = new ThirdPartyBlockInfo();
                    serverData.decode(thirdBlockListJSONArray.optJSONObject(i));
                    // Decoded block entries are kept only when getBlockIdName is non-empty.
                    if (!TextUtils.isEmpty(serverData.getBlockIdName())) {
                        thirdPartyBlockInfos.add(serverData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"third party info parse error");
            }
            return;
        }
        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"third block info parse error");
            }
            return;
        }
        // Only the first block info's configs are drawn from.
        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfos.get(0);
        List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
        if (configs == null || configs.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"List<ThirdPartyBlockInfo.BlockConfig> is empty");
            }
            return;
        }

        ThirdPartyBlockInfo.BlockConfig targetConfig = null;
        // A single config is chosen whatever its rate is.
        if (configs.size() == 1) {
            targetConfig = configs.get(0);
        }
        // Each config gets an interval between cumulative bounds of rate times 100, cast to int.
        // For rates 0.25 and 0.75 the bounds are 25 and 100, so totalRate is 100 and position is
        // drawn from 0 to 99. The cast truncates, so a config whose rate adds less than 0.01 to
        // the running sum may get an interval of zero width.
        if (configs.size() > 1) {
            // 按权重累加出区间，随机落点选择配置
            double countRate = 0;
            int totalRate = 0;
            int[] rateRange = new int[configs.size()];
            for (int i = 0; i < configs.size(); i++) {
                ThirdPartyBlockInfo.BlockConfig blockConfig = configs.get(i);
                countRate += blockConfig.getRate();
                rateRange[i] = (int) (countRate * 100);
                totalRate = rateRange[i];
            }
            // totalRate is the last cumulative bound. If the rates add up to less than 0.01 it is 0,
            // no config can be drawn, and failure is reported below.
            int position = totalRate > 0 ? new Random().nextInt(totalRate) : Integer.MAX_VALUE;
            // Picks the first bound strictly greater than position. With bounds 25 and 100,
            // position 24 selects the first config and 25 selects the second. Integer.MAX_VALUE
            // matches no bound, so targetConfig stays null.
            for (int i = 0; i < rateRange.length; i++) {
                int rate = rateRange[i];
                if (position < rate) {
                    targetConfig = configs.get(i);
                    break;
                }
            }
        }

        ThirdPartyAppInfo thirdPartyApp = null;
        if (targetConfig != null) {
            if (!TextUtils.isEmpty(targetConfig.getThirdPartyName())) {
                // Matches by platform name without breaking, so the last matching entry wins when
                // names repeat.
                for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                    if (targetConfig.getThirdPartyName().equals(thirdPartyAppInfo.getThirdPartyName())) {
                        thirdPartyApp = thirdPartyAppInfo;
                    }
                }
            }
        }
        // Both a null targetConfig and a name with no matching platform end in the "server data is
        // error" failure.
        if (thirdPartyApp != null) {
            show(thirdPartyApp, targetConfig.getThirdBlockId());
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"server data is error");
            }
        }
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    /**
     * Creates the platform named by the chosen app info, preloads it with that app's key, secret
     * and the chosen third-party block id, then shows it if it reports status 2.
     */
    private void show(ThirdPartyAppInfo thirdPartyAppInfo, String blockId) {
// 尝试获取对应的平台
        LogUtil.d(TAG, "blockId-->" + blockId);
        mPlatformName = thirdPartyAppInfo.getThirdPartyName();
        LogUtil.i(TAG, "chosePlatformName-->" + mPlatformName);
        // A null result means the factory has no platform for this name, and failure is reported.
        final BaseSplashPlatform baseSplashPlatform = SplashFactory.createPlatform(thirdPartyAppInfo.getThirdPartyName());
        if (baseSplashPlatform != null) {
            // Set before preload, so it is already true even when the status check below fails.
            initFinished = true;
            baseSplashPlatform.preload(mActivity, thirdPartyAppInfo.getThirdPartyAppkey(), thirdPartyAppInfo.getThirdPartyAppsecret(),blockId, null,mSplashAdListener);
            // The status is read right after preload using our block id, not the platform's. Only
            // a status of 2 leads to show; any other value reports "not ready".
            int statusCode = baseSplashPlatform.getStatusCode(mOurBlockId);
            if (statusCode == 2) {
                // The platform receives both its own block id and ours, and callbacks come back
                // through the wrapping listener passed to preload.
                baseSplashPlatform.show(mContainer, blockId, mOurBlockId);
                if (mGlobalConfig != null && mGlobalConfig.isShowView()) {

                }
            } else {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"not ready");
                }
            }
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId,ValretixAdsError.INTERNAL_ERROR,"Third party splash platform create failed!!!");
            }
        }
    }


}
