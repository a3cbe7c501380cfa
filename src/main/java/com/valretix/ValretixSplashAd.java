/*
 * Shows one splash ad inside a caller-supplied container and keeps its mediation config fresh for
 * later splashes. The constructor checks SDK init and arguments, clears or creates the splash file
 * directory, adds a full-width RelativeLayout to the parent, then initData reads the cached config
 * from preferences. If that config is stale, missing or unparseable, the failure goes through the
 * inner listener, which starts syncSplashConfig to fetch new config. The host activity must
 * forward onPause and onResume, because the foreground flag they set decides when a dismissal
 * reaches the app listener. They also pass those calls on to whichever platform the mediation
 * strategy picked.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.properties.ClientProperties;
import com.valretix.strategy.SplashMediationStrategy;
import com.valretix.strategy.SplashStrategy;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobgi开屏广告的API
 */
public final class ValretixSplashAd {
    private static final String TAG = "ValretixAds_ValretixSplashAd";
    private Context mContext;
    private Activity mActivity;
    private ViewGroup mParentContainer;
    private ViewGroup mWindowContainer;
    private ViewGroup mContainer;
    private String mOurBlockId;
    private String[] mOurBlockIds;
    private String mAppKey;
    /**
     * Adapter handed to the strategy; every internal outcome passes through it, so it is the one
     * place that maps strategy events to app callbacks and starts config syncs.
     */
    private SplashAdListener mInnerSplashAdListener;
    private IValretixAdsListener mValretixAdsListener;
    private boolean waitingOnRestart = false;
    /**
     * Null until initData or a successful sync creates it; the lifecycle methods test its type, so
     * they do nothing before then.
     */
    private SplashStrategy mSplashPolicy;
    /**
     * Starts false by Java default, is set false by onPause and true by onResume, and decides
     * whether a dismissal is passed to the app at once or held until the next onResume.
     */
    private boolean ifActivityChangeToResume;
    /**
     * Guards against overlapping config requests; both request callbacks clear it.
     */
    private boolean mSyncing;

    /**
     * The initialization check runs before argument validation. With ValretixAds uninitialized, the
     * listener gets INTERNAL_ERROR and nothing throws, even for null arguments, and every field
     * stays null.
     */
    public ValretixSplashAd(Activity activity, ViewGroup parentContainer, String ourBlockId, IValretixAdsListener listener) {
        Log.i(TAG, "----------ValretixSplash init----------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "ValretixAds is not initialized");
            }
            return;
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date now = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(now);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixSplashAd 初始化\n\n");
        }
        if (activity == null) {
            throw new RuntimeException("SplashAd param Activity not be null");
        }
        // The application context is kept for preferences and the config request, so they do not
        // hold the activity itself.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        if (parentContainer == null) {
            throw new RuntimeException("SplashAd param parentcontainer not be null");
        }
        mWindowContainer = parentContainer;
        if (TextUtils.isEmpty(ourBlockId)) {
            throw new RuntimeException("SplashAd param ourBlockId not be empty");
        }
        mOurBlockId = ourBlockId;
        // Single-element array because getConfig in syncSplashConfig takes an array of block ids.
        mOurBlockIds = new String[]{
                mOurBlockId
        };
        mAppKey = ClientProperties.getAppKey();
        // The same type number 4 is passed to getConfig in syncSplashConfig.
        AdConfigAnalysis.getInstance().createConfigManager(4);
        mValretixAdsListener = listener;
        // 内部广告监听
        mInnerSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdsReady(String ourBlockId) {

            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsPresent(ourBlockId);
                }
            }

            @Override
            public void onAdSkip(long timeLeft) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsClick(ourBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState) {
                // Each dismissal fetches fresh config for the next splash, and onAdsFailure does
                // the same, unless a sync is already under way.
                syncSplashConfig();
                //防止开屏时有Activity从前台到后台
                if (ifActivityChangeToResume) {
                    //标识为true时页面处于前台，通知应用广告已完成
                    if (mActivity != null && !mActivity.isFinishing()) {
                        if (null != mValretixAdsListener) {
                            mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                        }
                    }
                } else {
                    // Trace: onPause sets the flag false, then the ad dismisses, so this sets it
                    // true and the app hears nothing. The next onResume sees true and calls this
                    // method again, which now takes the first branch and sends COMPLETED. The
                    // finishState argument is never passed on.
                    ifActivityChangeToResume = true;//广告关闭，将标志位恢复
                }
            }

            @Override
            public void onAdsFailure(String ourBlockId, ValretixAdsError error, String msg) {
                syncSplashConfig();
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (null != mValretixAdsListener) {
                        mValretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, msg);
                    }
                }
            }
        };
        // 检测splash文件路径是否正确
        if (!checkSplashFilePath()) {
            Log.e(TAG, "checkSplashFilePath error!!!");
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            }
            return;
        }
        // 上报广告内部初始化的事件
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
        ReportHelper.getInstance().reportSplash(builder);
        // initView runs first so that mContainer exists before initData hands it to the strategy.
        initView();
        initData();
    }


    /**
     * 检测文件目录是否正确，目录已存在时清空其中的文件
     */
    private static boolean checkSplashFilePath() {
        try {
            // 开屏文件路径检测
            File file = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if (!file.exists()) {
                // 父目录也一并创建
                return file.mkdirs();
            }
            // listFiles returns null when the path is not a readable directory; the loop then
            // throws, the catch swallows it, and the method returns false.
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                // The boolean from delete is not checked, so a file that stays in place still
                // gives true.
                if (files[i].exists()) {
                    files[i].delete();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onRestart() {
        // getPlatformName returns an empty string until a strategy exists, so the flag is set only
        // after one was created.
        String platformName = getPlatformName();
        // adview等待onRestart回调
        if ("Adview".equals(platformName)) {
            waitingOnRestart = true;
        }
    }


    public void onResume() {
        Log.d(TAG, "onResume");
        // True here only if a dismissal arrived while paused. After a normal pause, the flag is
        // false at this point, so nothing is dispatched.
        if (ifActivityChangeToResume && mInnerSplashAdListener != null) {
            mInnerSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
        }
        ifActivityChangeToResume = true;
        // The platform is looked up by name through SplashFactory on each call rather than kept in
        // a field.
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
            final BaseSplashPlatform platformChild = SplashFactory.getPlatform(platformName);
            if (platformChild != null) {
                platformChild.onResume();
            }
        }
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        ifActivityChangeToResume = false;//暂停时重置前台标识
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
            final BaseSplashPlatform platformChild = SplashFactory.getPlatform(platformName);
            if (platformChild != null) {
                platformChild.onPause();
            }
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        // instanceof is false for null, so no separate null check is needed before the strategy
        // exists.
        if (mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
            final BaseSplashPlatform platformChild = SplashFactory.getPlatform(platformName);
            if (platformChild != null) {
                platformChild.onDestory();
            }
        }
    }

    /**
     * 获取当前展示的开屏平台名字
     *
     * @return 当前展示的开屏平台名字
     */
    public String getPlatformName() {
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            return ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
        }
        return "";
    }

    private void initView() {
        // When this returns early, mContainer stays null and initData still passes that null to
        // the strategy.
        if (mActivity == null || mActivity.isFinishing()) {
            //如果Activity已经finish，那么直接放弃创建布局
            return;
        }

        // 获取屏幕的宽高,并动态创建布局
        int screenWidth = ScreenUtil.getScreenWidth(mContext);
        int screenHeight = ScreenUtil.getScreenHeight(mContext);

        mContainer = new RelativeLayout(mActivity);
        mContainer.setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //高度设置时，参考标准720p手机1280高度
        containerParams.height = (int) (1080.0f * screenHeight / 1280.0f);
        containerParams.width = screenWidth;

        mWindowContainer.addView(mContainer, containerParams);
    }

    private void initData() {
        // 获取本地缓存配置
        PrefUtil.getInstance(mContext, "ValretixAds");
        String splashGlobalConfig = PrefUtil.getString("splash_global_config");
        try {
            String ourBlockId = PrefUtil.getString("splash_ourBlockId");
            long lastUpdateTimestamp = PrefUtil.getLong("lastUpdateTimestamp");

            // 给予一个默认值,防止取缓存失败
            long lifeCycle = 30 * 60 * 1000;
            if (!TextUtils.isEmpty(splashGlobalConfig)) {
                GlobalConfig globalConfig = new GlobalConfig();
                JSONObject jsonObject = new JSONObject(splashGlobalConfig);
                globalConfig.decode(jsonObject);
                lifeCycle = globalConfig.getLifeCycle();
            }
            LogUtil.d(TAG, "overTime-->" + (System.currentTimeMillis() - lastUpdateTimestamp));
            LogUtil.d(TAG, "lastUpdateTimestamp-->" + lastUpdateTimestamp);
            // A stored timestamp of 0 skips the age check. With lifeCycle 1,800,000 and a last
            // update 2,000,000 ms ago, the config counts as stale and the failure path starts a
            // sync.
            if (lastUpdateTimestamp != 0 && System.currentTimeMillis() - lastUpdateTimestamp > lifeCycle) {
                LogUtil.w(TAG, "over lifeCycle and sync config");
                if (mInnerSplashAdListener != null) {
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_TIMEOUT, "It " +
                            "need sync config because the config over lifecycle.");
                }
                return;
            }
            if (mSplashPolicy == null) {
                // 创建一个策略
                mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, mAppKey, ourBlockId, mInnerSplashAdListener);
                String splash = PrefUtil.getString("splash_data");
                if (!TextUtils.isEmpty(splash)) {
                    JSONObject jsonObject = new JSONObject(splash);
                    Map<String, Object> map = HttpHelper.parseMediationConfig(jsonObject);
                    // 初始化策略中的数据
                    mSplashPolicy.parseData(map);
                    // 开始展示策略
                    mSplashPolicy.chosePlatformAndShow(null);
                } else {
                    if (mInnerSplashAdListener != null) {
                        mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_ERROR, "Sync config " +
                                "because it has not config.");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config parse error.");
            }
        }
    }

    private void syncSplashConfig() {
        // A failure reported while the sync is under way, its own included, starts no other sync.
        if (mSyncing) {
            return;
        }
        mSyncing = true;
        // Event type "01" is reported before each request; the constructor reports "15" once.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("01");
        ReportHelper.getInstance().reportSplash(builder);
        final long startTime = System.currentTimeMillis();
        //开始新的请求
        HttpHelper.getInstance().getConfig(mContext, 4, mAppKey, mOurBlockIds,
                IdsUtil.getChannel(mContext), null, new AdRequestStateListener() {

                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> map) {
                        long endTime = System.currentTimeMillis();
                        Log.d(TAG, "time-->" + (endTime - startTime));
                        // A null map neither reports failure nor changes the strategy; it only
                        // clears the sync flag.
                        if (map != null) {
                            if (map.isEmpty()) {
                                if (mInnerSplashAdListener != null) {
                                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config " +
                                            "request returned empty.");
                                }
                            } else {
                                // This path parses config but never calls chosePlatformAndShow;
                                // showing happens only in initData.
                                if (mSplashPolicy == null) {
                                    mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, mAppKey, mOurBlockId,
                                            mInnerSplashAdListener);
                                    mSplashPolicy.parseData(map);
                                } else {
                                    mSplashPolicy.parseData(map);
                                }
                            }
                        }
                        mSyncing = false;
                    }

                    @Override
                    public void onRequestFailed(int adType, int errorCode) {
                        if (mInnerSplashAdListener != null) {
                            mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Http " +
                                    "onRequestFailed");
                        }
                        // 同步失败时清空本地全局配置
                        PrefUtil.putString("splash_global_config", null);
                        // Cleared only after the failure callback above, whose own sync request
                        // therefore returns at once instead of looping.
                        mSyncing = false;
                    }
                });
    }

}
