/*
 * Holds the parsed native-ad configuration and uses it to decide whether a block may show an ad,
 * and from which third-party platform. The setters fill lookup maps, and most of them keep only
 * the first value they are given. setThirdPartyBlockInfos also syncs the per-platform show
 * counters in ShowLimitHelper, which the gating and choosing methods read later. impressionLimit
 * and judgeBlockIsAllow gate a block. getCacheReady, chosePrioritBlockConfig and
 * choseLuckyPlatform pick among platforms held by NativeFactory, and the getNotReady methods list
 * the configs whose platform still needs loading. The query methods return false, null or empty
 * results until the setters have run, and the last readiness JSON is kept for getReadyPlatforms.
 */
package com.valretix.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own maps and readiness string. The show counters, however, are reached
 * through static ShowLimitHelper calls keyed only by strings built here from platform names.
 */
public class NativeConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_NativeConfigManager";

    /**
     * Used only as the suffix of the preference key in setGlobalConfig. The default "" gives the
     * bare key.
     */
    private String mOurBlockId = "";

    private AdData mAdData;
    private GlobalConfig mGlobalConfig;
    private ServerInfo mServerInfo;
    /**
     * Keyed by our block id. It is read by impressionLimit and judgeBlockIsAllow, and
     * choseLuckyPlatform needs it to be non-empty.
     */
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    /**
     * Keyed by third-party name. choseLuckyPlatform uses it to turn a ready or chosen config into
     * the app info it collects or returns.
     */
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    /**
     * Keyed by block id. Every per-platform config list that the query methods walk comes from
     * here.
     */
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;

    /**
     * Unlike the other setters, each later non-null value replaces the held one, and null is
     * ignored.
     */
    @Override
    public void setAdData(AdData adData) {
        if (null != adData) {
            mAdData = adData;
        }
    }

    @Override
    public AdData getAdData() {
        return mAdData;
    }

    /**
     * Null is ignored. Every non-null config is normalised, stamped and written to preferences,
     * but only the first one becomes the in-memory config.
     */
    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (null != globalConfig) {
            globalConfig.setAppkey(ClientProperties.getAppKey());
            int supportNetworkType = globalConfig.getSupportNetworkType();
            // Any value outside 0..1 is forced to 1. For example, -1 or 2 becomes 1, while 0 and 1
            // pass through unchanged.
            if (supportNetworkType < 0 || supportNetworkType > 1) {
                globalConfig.setSupportNetworkType(1);
            }
            // life cycle is at least 30 minutes
            long lifeCycle = globalConfig.getLifeCycle();
            if (lifeCycle < 1800000L) {
                lifeCycle = 1800000L;
                globalConfig.setLifeCycle(lifeCycle);
            }
            // The stamp is applied after clamping, so the stored copy carries both the clamped
            // values and the time.
            globalConfig.setTimeStamp(System.currentTimeMillis());

            // 存在配置沙盒里
            PrefUtil.putString("native_global_config" + mOurBlockId, globalConfig.encode(null).toString());
            Log.d(TAG, "new globalConfig-->" + globalConfig.toString());

            // Later configs update preferences only, so getGlobalConfig keeps returning the first
            // one it was given.
            if (null == mGlobalConfig) {
                mGlobalConfig = globalConfig;
            }
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        // A null list throws NullPointerException at isEmpty. An empty list leaves the map null,
        // so a later list can still fill it. Once the map is built, later lists are ignored.
        if (!appBlockInfos.isEmpty() && null == mAppBlockInfoMap) {
            mAppBlockInfoMap = new HashMap<>();
            for (AppBlockInfo blockInfo : appBlockInfos) {
                // Entries with an empty id are dropped. When two entries share an id, the later
                // one overwrites the earlier.
                if (!TextUtils.isEmpty(blockInfo.getOurBlockId())) {
                    mAppBlockInfoMap.put(blockInfo.getOurBlockId(), blockInfo);
                }
            }
            Log.d(TAG, "AppBlockInfoMap-->" + mAppBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        // Same once-only rule as setAppBlockInfos, but keyed by third-party name. An empty name is
        // dropped, and a duplicate name keeps the later entry.
        if (!thirdPartyAppInfos.isEmpty() && null == mThirdPartyAppInfoMap) {
            mThirdPartyAppInfoMap = new HashMap<>();
            for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                    mThirdPartyAppInfoMap.put(thirdPartyAppInfo.getThirdPartyName(), thirdPartyAppInfo);
                }
            }
            Log.d(TAG, "ThirdInfoMap-->" + mThirdPartyAppInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        // Same once-only rule, keyed by block id.
        if (!thirdPartyBlockInfos.isEmpty() && null == mThirdPartyBlockInfoMap) {
            mThirdPartyBlockInfoMap = new HashMap<>();
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
                if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                    mThirdPartyBlockInfoMap.put(thirdPartyBlockInfo.getBlockId(), thirdPartyBlockInfo);
                }

                // This runs for every entry, including entries with an empty block id that were
                // not put in the map.
                ShowLimitHelper.syncShowLimit(thirdPartyBlockInfo.getBlockId());
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = thirdPartyBlockInfo.getPrioritConfig();
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        if (prioritBlockConfig != null) {
                            // The counter key for a priority source is "native" + name +
                            // "priorit", so name abc gives "nativeabcpriorit". It holds no block
                            // id, so all blocks that use the same source share one counter.
                            // chosePrioritBlockConfig and getCacheReady read the same key.
                            ShowLimitHelper.syncShowLimit("native" + prioritBlockConfig.getThirdPartyName() + "priorit");
                        }
                    }
                }

                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                        if (blockConfig != null) {
                            // The counter key for a normal source is "native" + name, so name abc
                            // gives "nativeabc". It is shared across blocks in the same way, and
                            // choseLuckyPlatform and getCacheReady read it.
                            ShowLimitHelper.syncShowLimit("native" + blockConfig.getThirdPartyName());
                        }
                    }
                }
            }

            Log.d(TAG, "third blockInfoMap-->" + mThirdPartyBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        // The first non-null value is kept and later ones are ignored.
        if (null != serverInfo && null == mServerInfo) {
            mServerInfo = serverInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * Builds, per block, the list of priority configs whose platform is not at status code 2, so
     * that a caller can load them. A config with no platform yet gets one through
     * NativeFactory.createPlatform and is listed as well. Configs with empty names are skipped,
     * and blocks with nothing to list are left out. Without a map, it logs and returns an empty
     * list.
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        List<PrioritPlatformBean> platformList = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
            Set<String> keysSet = mThirdPartyBlockInfoMap.keySet();
            for (String ourBlockId : keysSet) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
                List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = thirdPartyBlockInfo.getPrioritConfig();
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        if (!TextUtils.isEmpty(prioritBlockConfig.getThirdPartyName())) {
                            String thirdPartyName = prioritBlockConfig.getThirdPartyName();
                            BaseNativePlatform platform = NativeFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);
                            if (platform != null) {
                                int readyCode = platform.getStatusCode("");
                                // contains relies on the config's equals, so a config repeated in
                                // the source list is listed once when its copies compare equal.
                                if (readyCode != 2 && !list.contains(prioritBlockConfig)) {
                                    list.add(prioritBlockConfig);
                                }
                            } else {
                                NativeFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);

                                if (!list.contains(prioritBlockConfig)) {
                                    list.add(prioritBlockConfig);
                                }
                            }
                        }
                    }
                }

                if (!list.isEmpty()) {
                    PrioritPlatformBean prioritPlatformBean = new PrioritPlatformBean();
                    // The map key and getBlockId are the same value, because
                    // setThirdPartyBlockInfos keyed the map by getBlockId.
                    prioritPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    prioritPlatformBean.setList(list);
                    platformList.add(prioritPlatformBean);
                }
            }
        } else {
            Log.e(TAG, "Third map is isEmpty");
        }
        return platformList;
    }

    /**
     * Same walk as getNotReadyPriorit, over the normal configs of each block. It also creates any
     * missing platform and lists its config.
     */
    public List<NormalPlatformBean> getNotReadyNormal() {
        List<NormalPlatformBean> platformList = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
            Set<String> keysSet = mThirdPartyBlockInfoMap.keySet();
            for (String ourBlockId : keysSet) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
                List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {

                        if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
                            String thirdPartyName = blockConfig.getThirdPartyName();
                            BaseNativePlatform platform = NativeFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);
                            if (platform != null) {
                                int readyCode = platform.getStatusCode("");
                                if (readyCode != 2 && !list.contains(blockConfig)) {
                                    list.add(blockConfig);
                                }
                            } else {
                                NativeFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);

                                if (!list.contains(blockConfig)) {
                                    list.add(blockConfig);
                                }
                            }
                        }
                    }
                }

                if (!list.isEmpty()) {
                    NormalPlatformBean normalPlatformBean = new NormalPlatformBean();
                    normalPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    normalPlatformBean.setList(list);
                    platformList.add(normalPlatformBean);
                }
            }
        } else {
            Log.e(TAG, "Third map is isEmpty");
        }
        return platformList;
    }

    /**
     * 判断是否展示限制是否达到
     *
     * @return true 表示请求广告，反之，不请求广告
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String gameBlockId) {
        boolean underLimit = false;
        if (TextUtils.isEmpty(gameBlockId)) {
            Log.e(TAG, "blockId is null");
        } else {
            ShowLimit showLimit = ShowLimitHelper.getShowLimit(gameBlockId);
            Log.d(TAG, "showLimit-->" + showLimit);
            if (showLimit != null && mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty()) {
                AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(gameBlockId);
                if (appBlockInfo != null) {
                    try {
                        Log.i(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + appBlockInfo.getShowLimit());
                        // The string "0" means unlimited. Otherwise the limit is parsed: a limit
                        // of "5" with 3 impressions gives true, while 5 impressions gives false
                        // and reports event 1704.
                        if ("0".equals(appBlockInfo.getShowLimit())) {
                            underLimit = true;
                        } else if (showLimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit())) {
                            underLimit = true;
                        } else {
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setBlockId(gameBlockId)
                                    .setEventType("1704");
                            ReportHelper.getInstance().reportNative(builder);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return underLimit;
    }

    /**
     * 判断是否满足概率展示
     *
     * @return true：表示满足 反之
     */
    public boolean judgeBlockIsAllow(String ourBlockId) {
        // Returns false without a report when the id is empty, the map is unset, or the block or
        // its stored id is missing. Event 1705 is reported only when the random draw rejects the
        // block.
        boolean isAllow = false;
        if (!TextUtils.isEmpty(ourBlockId) && mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty()) {
            AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(ourBlockId);
            if (appBlockInfo != null && !TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
                isAllow = random(appBlockInfo.getRate());
                if (!isAllow) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setBlockId(ourBlockId)
                            .setEventType("1705");
                    ReportHelper.getInstance().reportNative(builder);
                }
            }
        }
        return isAllow;
    }

    /**
     * Draws 0..99 and returns true when the draw is below the truncated percent 100*rate. A rate
     * of 0.3 gives 30, so draws 0..29 pass. A rate of 0 or below never passes, since every draw is
     * at least the percent. A rate of 1.5 gives 150, so every draw passes.
     */
    private static boolean random(double rate) {
        boolean flag;
        // An exact 1 returns true without drawing.
        if (rate != 1) {
            if (rate <= 0.0 && rate > 1.0) {
                flag = false;
            } else {
                int percent = (int) (100 * rate);
                Random rand = new Random();
                int draw = rand.nextInt(100);
                if (draw >= percent) {
                    flag = false;
                } else {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 选择一个优先广告源配置
     *
     * @return null or PriorityConfig
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String ourBlockId, List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig = null;

        if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
            List<ThirdPartyBlockInfo.PrioritBlockConfig> readyConfigs = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            for (ThirdPartyBlockInfo.PrioritBlockConfig item : prioritBlockConfigs) {
                String thirdPartyName = item.getThirdPartyName();
                if (!TextUtils.isEmpty(thirdPartyName)) {
                    BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(ourBlockId, thirdPartyName);
                    if (baseNativePlatform != null) {
                        try {
                            int showLimit = item.getShowNumber();
                            // A showNumber of 0 means no cap. With a cap of 3, a counter at 3 or
                            // more skips the config, and that config gets no JSON entry.
                            if (showLimit != 0) {
                                ShowLimit adImpression = ShowLimitHelper.getShowLimit("native" + thirdPartyName + "priorit");
                                int impression = adImpression.getImpression();
                                if (impression >= showLimit) {
                                    continue;
                                }
                            }

                            int readyCode = baseNativePlatform.getStatusCode("");
                            if (readyCode == 2) {
                                readyConfigs.add(item);

                                try {
                                    // Readiness is stored as the strings "true" and "false". A
                                    // repeated name overwrites its earlier entry.
                                    jsonObject.put(thirdPartyName, "true");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    jsonObject.put(thirdPartyName, "false");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // This is written on every call with a non-empty list, even when nothing is ready, and
            // it replaces whatever choseLuckyPlatform stored before.
            platformMap = jsonObject.toString();

            if (readyConfigs.size() > 0) {
                try {
                    // Sorts ascending by index, so indices 4 and 1 put the index-1 config first.
                    // Collections.sort is stable, so equal indices keep their list order.
                    Collections.sort(readyConfigs, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
                        @Override
                        public int compare(ThirdPartyBlockInfo.PrioritBlockConfig lhs, ThirdPartyBlockInfo.PrioritBlockConfig rhs) {
                            return lhs.getIndex() > rhs.getIndex() ? 1 : (lhs.getIndex() == rhs.getIndex() ? 0 : -1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prioritBlockConfig = readyConfigs.get(0);
            }
        }

        return prioritBlockConfig;
    }

    /**
     * 碰运气选择一个应该展示的平台
     *
     * @param ourBlockId 我们的广告位ID
     * @return ThirdPartyAppInfo
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String ourBlockId) {
        if (!TextUtils.isEmpty(ourBlockId) && mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty()) {
            if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
                ThirdPartyAppInfo thirdPartyAppInfo = null;
                List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<>();

                int notReadyCount = 0;
                int impressCount = 0;

                JSONObject jsonObject = new JSONObject();
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
                if (thirdPartyBlockInfo != null) {
                    if (thirdPartyBlockInfo.getConfigs() != null && !thirdPartyBlockInfo.getConfigs().isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                            // The platform is only looked up here. A config whose platform is
                            // missing counts as neither not ready nor capped.
                            BaseNativePlatform basePlatform = NativeFactory.getPlatform(ourBlockId, blockConfig.getThirdPartyName());
                            if (basePlatform != null) {
                                try {
                                    int showLimitNum = blockConfig.getShowNumber();
                                    if (showLimitNum != 0) {
                                        ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + blockConfig.getThirdPartyName());
                                        // A capped config is counted and skipped, with no
                                        // readiness entry.
                                        if (showLimit.getImpression() >= showLimitNum) {
                                            impressCount++;
                                            continue;
                                        }
                                    }

                                    int readyCode = basePlatform.getStatusCode("");
                                    if (readyCode == 2) {
                                        // The app info is looked up by third-party name, and the
                                        // result is added to the list only when the lookup finds
                                        // one.
                                        thirdPartyAppInfo = mThirdPartyAppInfoMap.get(blockConfig.getThirdPartyName());
                                        if (thirdPartyAppInfo != null) {
                                            thirdPartyAppInfos.add(thirdPartyAppInfo);
                                        }

                                        try {
                                            jsonObject.put(blockConfig.getThirdPartyName(), "true");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            jsonObject.put(blockConfig.getThirdPartyName(), "false");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        notReadyCount++;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A report is sent only when the whole config list falls into one class.
                        // With three configs, three not ready reports 1702, and three capped
                        // reports 1706. Two not ready plus one capped sends no report, and the
                        // chooser then gets an empty list and returns null.
                        if (notReadyCount == thirdPartyBlockInfo.getConfigs().size()) {
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setBlockId(ourBlockId)
                                    .setEventType("1702");
                            ReportHelper.getInstance().reportNative(builder);
                            return null;
                        } else if (impressCount == thirdPartyBlockInfo.getConfigs().size()) {
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setBlockId(ourBlockId)
                                    .setEventType("1706");
                            ReportHelper.getInstance().reportNative(builder);
                            return null;
                        }
                    } else {
                        Log.w(TAG, ourBlockId + " getConfigs is null");
                    }

                    // This is the same entry as thirdPartyBlockInfo, read again from the map.
                    ThirdPartyBlockInfo thirdInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
                    List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdInfo.getConfigs();

                    // On the path where the block has no configs, this runs with an empty ready
                    // list, so the chooser returns null.
                    ThirdPartyBlockInfo.BlockConfig blockConfig = choseThirdPartyBlockConfig(thirdPartyAppInfos, blockConfigs);
                    if (blockConfig != null) {
                        ThirdPartyAppInfo choseThirdAppInfo = mThirdPartyAppInfoMap.get(blockConfig.getThirdPartyName());
                        if (choseThirdAppInfo != null && !TextUtils.isEmpty(choseThirdAppInfo.getThirdPartyName())) {
                            Log.d(TAG, "choseThirdPartyPlatform：" + choseThirdAppInfo.getThirdPartyName());
                            // The readiness JSON is stored only when a platform is actually
                            // returned.
                            platformMap = jsonObject.toString();
                            return choseThirdAppInfo;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    Log.w(TAG, ourBlockId + " not in blockinfo map ");
                    return null;
                }

            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Makes a weighted random pick among the configs whose names match a ready app info, compared
     * case-insensitively. It returns null when either list is null or empty.
     */
    private ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> thirdPartyAppInfos, List<ThirdPartyBlockInfo.BlockConfig> blockConfigs) {
        ThirdPartyBlockInfo.BlockConfig blockConfig = null;
        if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
            if (blockConfigs != null && !blockConfigs.isEmpty()) {
                // A single config is returned without matching. At the one call site, the app info
                // list is non-empty only when that single config was ready.
                if (blockConfigs.size() == 1) {
                    blockConfig = blockConfigs.get(0);
                } else {
                    List<ThirdPartyBlockInfo.BlockConfig> choseThirdPartyConfigs = new ArrayList<>();

                    for (ThirdPartyBlockInfo.BlockConfig block : blockConfigs) {
                        // A config is added once for each matching app info, so a name that
                        // appears twice among the ready app infos doubles its weight.
                        for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                            if (thirdPartyAppInfo.getThirdPartyName().equalsIgnoreCase(block.getThirdPartyName())) {
                                choseThirdPartyConfigs.add(block);
                            }
                        }
                    }
                    try {
                        // cumulative rates in percent, picked by a random number below the total
                        int[] rateInts = new int[choseThirdPartyConfigs.size()];
                        double rate = 0.0;
                        int maxrate = 0;
                        for (int i = 0, length = choseThirdPartyConfigs.size(); i < length; i++) {
                            rate += choseThirdPartyConfigs.get(i).getRate();
                            rateInts[i] = (int) (rate * 100);
                            maxrate = rateInts[i];
                        }

                        // With rates 0.2 and 0.5, rateInts is [20, 70] and maxrate is 70. A draw
                        // in 0..69 below 20 picks the first config, and any other draw picks the
                        // second. The weights are therefore normalised over the matched configs
                        // only.
                        Random random = new Random();
                        // When nothing matched, or every rate truncates to 0, maxrate is 0 and
                        // nextInt throws IllegalArgumentException. The exception is caught below,
                        // and the method returns null.
                        int randomNum = random.nextInt(maxrate);
                        for (int i = 0, length = rateInts.length; i < length; i++) {
                            if (randomNum < rateInts[i]) {
                                return choseThirdPartyConfigs.get(i);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        // Besides the single-config case, this also returns null after the catch, or when no
        // cumulative bound exceeded the draw.
        return blockConfig;
    }

    /**
     * Reports whether some platform for this block is ready and under its cap. Priority configs
     * are checked first and normal ones after; platforms are only looked up, never created. An
     * empty id, an unset map or an unknown block returns false with no report.
     */
    public boolean getCacheReady(String gameBlockId) {
        if (TextUtils.isEmpty(gameBlockId)) {
            return false;
        } else {
            if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(gameBlockId);

                if (thirdPartyBlockInfo != null) {
                    boolean isReady = false;

                    List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = thirdPartyBlockInfo.getPrioritConfig();
                    if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {

                        for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                            String thirdPartyName = prioritBlockConfig.getThirdPartyName();

                            if (!TextUtils.isEmpty(thirdPartyName)) {
                                BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(gameBlockId, thirdPartyName);
                                if (baseNativePlatform != null) {
                                    //  判断平台的加载接口返回是否ok
                                    int readyCode = baseNativePlatform.getStatusCode("");
                                    if (readyCode == 2) {

                                        //  配置平台展示限制
                                        if (prioritBlockConfig.getShowNumber() == 0) {
                                            // A ready source with showNumber 0 is uncapped, so the
                                            // method answers true at once.
                                            return true;
                                        }

                                        // 判断平台是否达到展示限制
                                        try {
                                            ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName + "priorit");
                                            // A ready priority source at or over its cap, or one
                                            // without a counter, is passed over without being
                                            // counted, and the loop moves on.
                                            if (showLimit != null && showLimit.getImpression() < prioritBlockConfig.getShowNumber()) {

                                                isReady = true;
                                                // 优先级从高到低
                                                break;
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        }
                    }

                    if (isReady) {
                        return true;

                    } else {
                        List<ThirdPartyBlockInfo.BlockConfig> adConfigs = thirdPartyBlockInfo.getConfigs();
                        if (adConfigs != null && !adConfigs.isEmpty()) {
                            // Counts only normal configs that are ready but at their cap. Configs
                            // that are not ready, have no platform or have an empty name are not
                            // counted, and any one of them keeps capped below the list size.
                            int capped = 0;
                            for (ThirdPartyBlockInfo.BlockConfig blockConfig : adConfigs) {

                                String thirdPartyName = blockConfig.getThirdPartyName();

                                if (!TextUtils.isEmpty(thirdPartyName)) {
                                    BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(gameBlockId, thirdPartyName);
                                    if (baseNativePlatform != null) {
                                        int readyCode = baseNativePlatform.getStatusCode("");
                                        if (readyCode == 2) {

                                            if (blockConfig.getShowNumber() == 0) {
                                                return true;
                                            }
                                            ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName);
                                            // A missing counter is treated as capped.
                                            if (showLimit != null && (showLimit.getImpression() < blockConfig.getShowNumber())) {
                                                Log.i(TAG, blockConfig.getThirdPartyName() + " is ready");
                                                return true;
                                                // 优先级从高到低
                                            } else {
                                                capped++;
                                            }
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "blockId：" + gameBlockId + "  config Third name is null");
                                }
                            }

                            // Event 1706 is reported only when every normal config is loaded and
                            // capped. Any other failure falls through and reports 1702. Both go
                            // through reportNative.
                            if (capped == adConfigs.size()) {
                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setBlockId(gameBlockId)
                                        .setEventType("1706");
                                ReportHelper.getInstance().reportNative(builder);
                                return false;
                            }
                        } else {
                            Log.e(TAG, "blockId：" + gameBlockId + " doen't have ad config");
                        }

                        // This is also reached when the block has no normal configs at all.
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setBlockId(gameBlockId)
                                .setEventType("1702");

                        ReportHelper.getInstance().reportNative(builder);

                        return false;
                    }
                } else {
                    // The method falls through to return false with no report.
                    Log.d(TAG, "blockInfomap doesn't have this gameBlockId");
                }
            } else {
                Log.e(TAG, "blockInfoMap is null");
            }

            return false;
        }
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

    /**
     * To put a block id into the preference key, this must be called before setGlobalConfig.
     */
    public void setOurBlockId(String ourBlockId) {
        this.mOurBlockId = ourBlockId;
    }

    /**
     * Holds the last readiness JSON, mapping each platform name to "true" or "false".
     * chosePrioritBlockConfig writes it, and so does choseLuckyPlatform when it succeeds. It stays
     * "" until one of them does.
     */
    private String platformMap = "";

    /**
     * Returns whichever of the two choosing methods wrote the value last.
     */
    public String getReadyPlatforms() {
        return platformMap;
    }

}
