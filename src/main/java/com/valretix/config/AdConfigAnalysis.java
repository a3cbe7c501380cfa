/*
 * Fetches ad configuration from the server and routes it into ConfigProcessor objects held by a
 * process-wide singleton. syncConfig loads mediation config (global config, block lists,
 * third-party app and block info, server info), and syncDspConfig loads DSP AdData. Each posts a
 * report with event type 01, calls HttpHelper.getConfig, and on failure falls back to JSON cached
 * in PrefUtil. Results go through saveAggregationConfig or saveDspConfig, which create the
 * matching processor on demand and then call the listener's onFinished with the block id. Callers
 * then read the stored data through getConfigProcessor.
 */
package com.valretix.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.common.utils.PrefUtil;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.properties.ClientProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 解析配置文件，预请求，同一管理类
 *
 */
public class AdConfigAnalysis {
    private static final String TAG = "ValretixAds_AdConfigManager";
    /**
     * Processors for non-native ad types, keyed by the ad type number; there is one instance per
     * type, created lazily by createConfigManager(int).
     */
    private HashMap<Integer, ConfigProcessor> mTypeProcessor = new HashMap<>();
    /**
     * Singleton instance, created on the first getInstance call.
     */
    private static AdConfigAnalysis sInstance;

    /**
     * Native processors keyed by our block id, because type 5 config is kept per block rather than
     * per ad type.
     */
    private HashMap<String ,ConfigProcessor> mNativeProcessor = new HashMap<>();

    private AdConfigAnalysis() {

    }

    /**
     * Synchronized lazy creation, so concurrent first callers still share one instance.
     */
    public static synchronized AdConfigAnalysis getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfigAnalysis();
        }
        return sInstance;
    }

    /**
     * create configManager
     * 创建配置管理类
     * @param adType
     */
    public void createConfigManager(int adType) {
        // An existing processor is kept, so repeated syncs reuse and overwrite the same object.
        // Only types 1, 2 and 4 map to a manager (video, interstitial, splash); any other type
        // adds nothing, and getConfigProcessor later returns null for it.
        if (!mTypeProcessor.containsKey(adType)) {
            if (adType == 1) {
                mTypeProcessor.put(adType, new VideoConfigManager());
            } else if (adType == 2) {
                mTypeProcessor.put(adType, new InterstitialConfigManager());
            } else if (adType == 4) {
                mTypeProcessor.put(adType, new SplashConfigManager());
            }
        }
    }

    /**
     * get configProcessory by adType
     * 根据广告类型获取配置管理类
     * @param adType
     */
    public ConfigProcessor getConfigProcessor(int adType) {
        // Returns null when the type was never created or has no manager.
        return mTypeProcessor.get(adType);
    }

    //原生单独处理

    /**
     * create native configManager
     * @param ourBlockId
     */
    private void createConfigManager(String ourBlockId) {
        // A null or empty id is ignored, so no processor ever sits under an empty key, and an
        // existing processor for the id is reused.
        if (!mNativeProcessor.containsKey(ourBlockId) && !TextUtils.isEmpty(ourBlockId)) {
            NativeConfigManager nativeConfigManager = new NativeConfigManager();
            // The manager is given its own block id before being registered.
            nativeConfigManager.setOurBlockId(ourBlockId);
            mNativeProcessor.put(ourBlockId, nativeConfigManager);
        }
    }


    /**
     * get native configProcessory
     * @param ourBlockId
     */
    public ConfigProcessor getConfigProcessor(String ourBlockId) {
        // Null when no native config has been created for this block id.
        return mNativeProcessor.get(ourBlockId);
    }


    /**
     * Read the configuration
     * @param context context
     * @param appkey
     * @param blockIds
     * @param adConfigRequestListener Request listener
     */
    public void syncConfig(final Context context, String appkey, final int adType,
                           final String[] blockIds,final String channelId, final String adList, final AdConfigRequestListener adConfigRequestListener) {
        // A missing appkey or context aborts silently: no report is posted, no request is made and
        // the listener is never called.
        if (TextUtils.isEmpty(appkey) || context == null) {
            return;
        }
        // SSP type 2 here and 1 in syncDspConfig tell the report which of the two config requests
        // started.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(2)
                .setAdType(adType)
                .setEventType("01");
        ReportHelper.getInstance().postReport(builder);

        // The processor is created before the request, so getConfigProcessor returns an object
        // (possibly still empty) while the request is in flight. For type 5 the processor is keyed
        // by blockIds[0], so blockIds must hold at least one id.
        if (adType == 5){
            createConfigManager(blockIds[0]);
        } else {
            createConfigManager(adType);
        }

        // Unlike the DSP overload, this call passes adList along; the outcome arrives through the
        // listener below.
        HttpHelper.getInstance().getConfig(context, adType, appkey, blockIds, channelId, adList, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
                Log.i(TAG,"onRequestStart");
            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> mMap) {
                Log.i(TAG,"onRequestSuccess:"+mMap.isEmpty());
                // Config is filed under the first block id; with no ids, the empty string is used.
                String ourBlockId = "";
                if(null != blockIds && blockIds.length > 0) {
                    ourBlockId = blockIds[0];
                }
                saveAggregationConfig(adType, ourBlockId, mMap, adConfigRequestListener);
            }

            @Override
            public void onRequestFailed(int adType, int code) {
                Log.i(TAG,"onRequestFailed:"+code);
                String aggregation_data = "";
                String ourBlockId = "";
                if(null != blockIds && blockIds.length > 0) {
                    ourBlockId = blockIds[0];
                }
                // Cache keys depend on the type; for example, native block "b1" reads
                // "native_datab1". Any other type, including 4, finds no key, so the data stays
                // empty and no callback fires.
                if (adType == 2) {
                    aggregation_data = PrefUtil.getString("interstitial_data");
                } else if (adType == 1) {
                    aggregation_data = PrefUtil.getString("video_data");
                } else if(adType == 5) {
                    aggregation_data = PrefUtil.getString("native_data" + ourBlockId);
                }
                if (!TextUtils.isEmpty(aggregation_data)) {
                    try {
                        JSONObject mAggregationData = new JSONObject(aggregation_data);
                        // An empty JSON object counts as no cache.
                        if (mAggregationData.length() <= 0) {
                            Log.w(TAG, "cache config is null");
                        } else {
                            // Turns the cached JSON into a map so it can go through
                            // saveAggregationConfig like a fresh response; a null or empty result
                            // ends without calling the listener.
                            Map<String, Object> mMap = HttpHelper.parseMediationConfig(mAggregationData);
                            if (mMap != null && !mMap.isEmpty()) {
                                saveAggregationConfig(adType, ourBlockId, mMap, adConfigRequestListener);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Save the aggregated configuration information, and analyze the obtained data
     *
     * 保存好聚合配置信息，对获取到的数据解析
     *
     */
    private void saveAggregationConfig(final int adType, final String ourBlockId, final Map<String, Object> mMap, AdConfigRequestListener adConfigRequestListener) {
        // Nothing is stored unless a listener is given, since all the work sits inside that check.
        // Any exception, such as a ClassCastException from an unexpected map value, is printed and
        // swallowed, and onFinished is then not reached.
        try {
            if (adConfigRequestListener != null) {
                // Each entry is optional; a missing key becomes null and is skipped below.
                GlobalConfig globalConfig = mMap.get("globalConfig") == null ? null : (GlobalConfig) mMap.get("globalConfig");
                List<AppBlockInfo> appBlockInfos = mMap.get("appBlockIdList") == null ? null : (List<AppBlockInfo>) mMap.get("appBlockIdList");
                List<ThirdPartyAppInfo> thirdPartyAppInfos = mMap.get("thirdPartyAppInfo") == null ? null : (List<ThirdPartyAppInfo>) mMap.get("thirdPartyAppInfo");
                List<ThirdPartyBlockInfo> thirdPartyBlockInfos = mMap.get("thirdBlockList") == null ? null : (List<ThirdPartyBlockInfo>) mMap.get("thirdBlockList");
                ServerInfo serverInfo = mMap.get("serverInfo") == null ? null :(ServerInfo)mMap.get("serverInfo");

                ConfigProcessor configProcessor = null;

                // The processor is re-created if it is absent: type 5 is looked up by block id,
                // every other type by the type number.
                if (adType == 5){
                    if (mNativeProcessor.containsKey(ourBlockId)){
                        configProcessor = mNativeProcessor.get(ourBlockId);
                    } else {
                        createConfigManager(ourBlockId);
                        configProcessor = mNativeProcessor.get(ourBlockId);
                    }
                } else {
                    if (mTypeProcessor.containsKey(adType)) {
                        configProcessor = mTypeProcessor.get(adType);
                    } else {
                        createConfigManager(adType);
                        configProcessor = mTypeProcessor.get(adType);
                    }
                }
                // Only non-null values and non-empty lists overwrite stored data. For example, a
                // response with an empty thirdBlockList leaves the earlier third-party block info
                // in place.
                if (configProcessor != null) {
                    if (globalConfig != null) {
                        configProcessor.setGlobalConfig(globalConfig);
                    }
                    if (appBlockInfos != null && !appBlockInfos.isEmpty()) {
                        configProcessor.setAppBlockInfos(appBlockInfos);
                    }
                    if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
                        configProcessor.setThirdPartyAppInfos(thirdPartyAppInfos);
                    }
                    if (thirdPartyBlockInfos != null && !thirdPartyBlockInfos.isEmpty()) {
                        configProcessor.setThirdPartyBlockInfos(thirdPartyBlockInfos);
                    }
                    if (serverInfo != null){
                        configProcessor.setServerInfo(serverInfo);
                    }
                } else {
                    Log.e(TAG, "adType error!!!");
                }
                // Called even when no processor exists for the type, so the listener cannot assume
                // getConfigProcessor returns non-null.
                adConfigRequestListener.onFinished(ourBlockId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取DSP 广告配置信息
     *
     * @param context valretix context object.
     * @param adType  Ad Block type
     * @param appkey  valretix appkey.
     * @param blockIds block ids, the first one is used as our block id
     * @param adConfigRequestListener The callback you set to listening dsp config
     */
    public void syncDspConfig(final Context context, String appkey, final int adType,
                              final String[] blockIds,final String channelId, final AdConfigRequestListener adConfigRequestListener) {
        // Same silent abort as syncConfig when the appkey or context is missing.
        if (TextUtils.isEmpty(appkey) || context == null) {
            return;
        }
        String ourBlockId = "";
        if (null != blockIds && blockIds.length > 0){
            ourBlockId = blockIds[0];
        }
        // Unlike syncConfig, this report carries the block id plus the extra info that
        // AdxReportHelper adds for the ad type.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(1)
                .setAdType(adType)
                .setBlockId(ourBlockId)
                .setEventType("01");
        ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));
        // This overload takes no adList argument.
        HttpHelper.getInstance().getConfig(context, adType, appkey, blockIds,channelId, new AdRequestStateListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> mMap) {
                Log.i(TAG, "Dsp onRequestSuccess: " + adType);

                // A null or empty map, or any exception while reading or saving it, is handled as
                // failure code 101, so the cached DSP config is tried instead. A map without
                // AdData ends here with no callback.
                if (mMap != null && !mMap.isEmpty()) {
                    try {
                        JSONObject mAdData = (JSONObject) mMap.get("AdData");
                        if (mAdData != null) {
                            String ourBlockId = "";
                            if (null != blockIds && blockIds.length > 0) {
                                ourBlockId = blockIds[0];
                            }
                            saveDspConfig(adType, mAdData,ourBlockId, adConfigRequestListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onRequestFailed(adType, 101);
                    }
                } else {
                    this.onRequestFailed(adType, 101);
                }
            }

            @Override
            public void onRequestFailed(int adType, int code) {
                Log.i(TAG, "onRequestFailed:" + code);
                String dsp_data = "";
                String ourBlockId = "";
                if (null != blockIds && blockIds.length > 0) {
                    ourBlockId = blockIds[0];
                }
                // DSP cache keys carry a dsp_ prefix; for example, block "b1" reads
                // "dsp_native_datab1". Types other than 1, 2 and 5 have no cache and end silently.
                if (adType == 2) {
                    dsp_data = PrefUtil.getString("dsp_interstitial_data");
                } else if (adType == 1) {
                    dsp_data = PrefUtil.getString("dsp_video_data");
                } else if (adType == 5) {
                    dsp_data = PrefUtil.getString("dsp_native_data" + ourBlockId);
                }

                if (!TextUtils.isEmpty(dsp_data)) {
                    try {
                        JSONObject mDspData = new JSONObject(dsp_data);
                        // Unlike the mediation fallback, the cached JSON goes straight to
                        // saveDspConfig, which decodes it itself.
                        if (mDspData.length() <= 0) {
                            Log.w(TAG, "cache config is null");
                        } else {
                            saveDspConfig(adType, mDspData,ourBlockId, adConfigRequestListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Save DSP configuration information
     *
     * 保存DSP配置信息
     *
     */
    private void saveDspConfig(int adType, JSONObject mData, final String ourBlockId, AdConfigRequestListener
            adConfigRequestListener) {
        // A null object does nothing and skips the listener.
        if (mData != null) {
            AdData adData = new AdData();
            adData.decode(mData);
            // Macros in the decoded data are replaced using the application context before the
            // data is stored.
            MacroReplace.replaceMacro(ClientProperties.getApplicationContext(), adData);

            ConfigProcessor configProcessor = null;
            if (adType == 5){
                if (mNativeProcessor.containsKey(ourBlockId)){
                    configProcessor = mNativeProcessor.get(ourBlockId);
                } else {
                    createConfigManager(ourBlockId);
                    configProcessor = mNativeProcessor.get(ourBlockId);
                }
            } else {
                if (mTypeProcessor.containsKey(adType)) {
                    configProcessor = mTypeProcessor.get(adType);
                } else {
                    createConfigManager(adType);
                    configProcessor = mTypeProcessor.get(adType);
                }
            }
            // setAdData replaces the processor's DSP data. The listener below fires whether or not
            // a processor was found.
            if (configProcessor != null) {
                configProcessor.setAdData(adData);
            } else {
                Log.e(TAG, "adType error!!!");
            }
            // Unlike saveAggregationConfig, the data is stored even when no listener is given.
            if (adConfigRequestListener != null) {
                adConfigRequestListener.onFinished(ourBlockId);
            }
        }
    }

}
