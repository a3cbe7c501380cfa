package com.valretix.config;

import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Config holder for interstitial ads (ad type 2), modelled on NativeConfigManager. Show limits are
 * read under "interstitial" + name for normal configs and "interstitial" + name + "priorit" for
 * priority configs, the keys ValretixInterstitialAd updates on each show, and under our block id
 * for the block limit. Platforms live in InterstitialFactory, one per our block id and name; a
 * status code of 2 is the only one treated as loaded.
 */
public class InterstitialConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_InterstitialConfigManager";

    private static final String PREFIX = "interstitial";

    private AdData mAdData;
    private GlobalConfig mGlobalConfig;
    private ServerInfo mServerInfo;
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;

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
     * Normalises the config as NativeConfigManager does (network type 0..1, life cycle at least 30
     * minutes), stamps it and stores it as "interstitial_global_config", which
     * ValretixInterstitialAd reads. The config is fetched again after every close, so the newest
     * one replaces the one in memory.
     */
    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (null != globalConfig) {
            globalConfig.setAppkey(ClientProperties.getAppKey());
            if (globalConfig.getSupportNetworkType() < 0 || globalConfig.getSupportNetworkType() > 1) {
                globalConfig.setSupportNetworkType(1);
            }
            if (globalConfig.getLifeCycle() < 1800000L) {
                globalConfig.setLifeCycle(1800000L);
            }
            globalConfig.setTimeStamp(System.currentTimeMillis());
            PrefUtil.putString("interstitial_global_config", globalConfig.encode(null).toString());
            Log.d(TAG, "new globalConfig-->" + globalConfig.toString());
            mGlobalConfig = globalConfig;
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    /**
     * Each sync replaces the map. Entries with an empty block id are dropped, and for a duplicate
     * id the last one wins.
     */
    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        Map<String, AppBlockInfo> map = new HashMap<>();
        for (AppBlockInfo blockInfo : appBlockInfos) {
            if (!TextUtils.isEmpty(blockInfo.getOurBlockId())) {
                map.put(blockInfo.getOurBlockId(), blockInfo);
            }
        }
        mAppBlockInfoMap = map;
        Log.d(TAG, "AppBlockInfoMap-->" + map);
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        Map<String, ThirdPartyAppInfo> map = new HashMap<>();
        for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
            if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                map.put(thirdPartyAppInfo.getThirdPartyName(), thirdPartyAppInfo);
            }
        }
        mThirdPartyAppInfoMap = map;
        Log.d(TAG, "ThirdInfoMap-->" + map);
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

    /**
     * Replaces the map and syncs the show-limit records of every block and of every platform key
     * the blocks name.
     */
    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        Map<String, ThirdPartyBlockInfo> map = new HashMap<>();
        for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
            if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                map.put(thirdPartyBlockInfo.getBlockId(), thirdPartyBlockInfo);
            }
            ShowLimitHelper.syncShowLimit(thirdPartyBlockInfo.getBlockId());
            if (thirdPartyBlockInfo.getPrioritConfig() != null) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : thirdPartyBlockInfo.getPrioritConfig()) {
                    ShowLimitHelper.syncShowLimit(PREFIX + prioritBlockConfig.getThirdPartyName() + "priorit");
                }
            }
            if (thirdPartyBlockInfo.getConfigs() != null) {
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                    ShowLimitHelper.syncShowLimit(PREFIX + blockConfig.getThirdPartyName());
                }
            }
        }
        mThirdPartyBlockInfoMap = map;
        Log.d(TAG, "third blockInfoMap-->" + map);
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        if (null != serverInfo) {
            mServerInfo = serverInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * Per block, the priority configs whose platform is not at status 2. A platform missing so far
     * is created and counted as not loaded.
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        List<PrioritPlatformBean> platformList = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null) {
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : mThirdPartyBlockInfoMap.values()) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
                if (thirdPartyBlockInfo.getPrioritConfig() != null) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : thirdPartyBlockInfo.getPrioritConfig()) {
                        if (!isLoaded(thirdPartyBlockInfo.getBlockId(), prioritBlockConfig.getThirdPartyName())) {
                            list.add(prioritBlockConfig);
                        }
                    }
                }
                if (!list.isEmpty()) {
                    PrioritPlatformBean prioritPlatformBean = new PrioritPlatformBean();
                    prioritPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    prioritPlatformBean.setList(list);
                    platformList.add(prioritPlatformBean);
                }
            }
        }
        return platformList;
    }

    /**
     * Normal-config counterpart of getNotReadyPriorit, with the same create-on-miss side effect.
     */
    public List<NormalPlatformBean> getNotReadyNormal() {
        List<NormalPlatformBean> platformList = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null) {
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : mThirdPartyBlockInfoMap.values()) {
                List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
                if (thirdPartyBlockInfo.getConfigs() != null) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                        if (!isLoaded(thirdPartyBlockInfo.getBlockId(), blockConfig.getThirdPartyName())) {
                            list.add(blockConfig);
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
        }
        return platformList;
    }

    /**
     * True while the block is under its show limit ("0" = unlimited); reports 1704 otherwise.
     */
    public boolean impressionLimit(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId) || mAppBlockInfoMap == null || mAppBlockInfoMap.get(ourBlockId) == null) {
            return false;
        }
        AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(ourBlockId);
        int impression = ShowLimitHelper.getShowLimit(ourBlockId).getImpression();
        Log.i(TAG, "impression: " + impression + " showLimit：" + appBlockInfo.getShowLimit());
        try {
            if ("0".equals(appBlockInfo.getShowLimit()) || impression < Integer.valueOf(appBlockInfo.getShowLimit())) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType("1704");
        ReportHelper.getInstance().reportInterstitial(builder);
        return false;
    }

    /**
     * Passes with the block's rate as probability; reports 1705 when the draw fails. Unknown
     * blocks give false without a report.
     */
    public boolean judgeBlockIsAllow(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId) || mAppBlockInfoMap == null || mAppBlockInfoMap.get(ourBlockId) == null) {
            return false;
        }
        if (random(mAppBlockInfoMap.get(ourBlockId).getRate())) {
            return true;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType("1705");
        ReportHelper.getInstance().reportInterstitial(builder);
        return false;
    }

    /**
     * Same draw as NativeConfigManager: a rate of 1 always passes, otherwise about rate × 100 of
     * 100 draws pass.
     */
    private static boolean random(double rate) {
        return rate == 1 || new Random().nextInt(100) < (int) (100 * rate);
    }

    /**
     * True when the block has a loaded platform still under its cap: priority configs first, then
     * normal configs. Reports 1706 when every normal config is loaded but capped, otherwise 1702.
     * Unknown blocks give false without a report.
     */
    public boolean getCacheReady(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId) || mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.get(ourBlockId) == null) {
            Log.d(TAG, "blockInfomap doesn't have this gameBlockId " + ourBlockId);
            return false;
        }
        ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
        if (chosePrioritBlockConfig(ourBlockId, thirdPartyBlockInfo.getPrioritConfig()) != null) {
            return true;
        }
        List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
        String event = "1702";
        if (configs != null && !configs.isEmpty()) {
            int capped = 0;
            for (ThirdPartyBlockInfo.BlockConfig blockConfig : configs) {
                if (statusOf(ourBlockId, blockConfig.getThirdPartyName()) == 2) {
                    if (underLimit(PREFIX + blockConfig.getThirdPartyName(), blockConfig.getShowNumber())) {
                        Log.i(TAG, blockConfig.getThirdPartyName() + " is ready");
                        return true;
                    }
                    capped++;
                }
            }
            if (capped == configs.size()) {
                event = "1706";
            }
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType(event);
        ReportHelper.getInstance().reportInterstitial(builder);
        return false;
    }

    /**
     * The loaded priority config under its cap with the lowest index (the first in list order on
     * a tie), or null.
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String ourBlockId, List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> ready = new ArrayList<>();
        if (prioritBlockConfigs != null) {
            for (ThirdPartyBlockInfo.PrioritBlockConfig item : prioritBlockConfigs) {
                if (statusOf(ourBlockId, item.getThirdPartyName()) == 2
                        && underLimit(PREFIX + item.getThirdPartyName() + "priorit", item.getShowNumber())) {
                    ready.add(item);
                }
            }
        }
        if (ready.isEmpty()) {
            return null;
        }
        Collections.sort(ready, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
            @Override
            public int compare(ThirdPartyBlockInfo.PrioritBlockConfig lhs, ThirdPartyBlockInfo.PrioritBlockConfig rhs) {
                return Integer.compare(lhs.getIndex(), rhs.getIndex());
            }
        });
        return ready.get(0);
    }

    /**
     * Weighted pick among the block's normal configs that are loaded and under their cap. Reports
     * 1702 when no config is loaded and 1706 when all are capped (configs without a platform
     * instance count toward neither), then returns null.
     */
    public ThirdPartyAppInfo choseLuckyPlatform(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId) || mThirdPartyBlockInfoMap == null || mThirdPartyAppInfoMap == null
                || mThirdPartyBlockInfoMap.get(ourBlockId) == null) {
            return null;
        }
        List<ThirdPartyBlockInfo.BlockConfig> configs = mThirdPartyBlockInfoMap.get(ourBlockId).getConfigs();
        if (configs == null || configs.isEmpty()) {
            Log.w(TAG, ourBlockId + " getConfigs is null");
            return null;
        }
        List<ThirdPartyBlockInfo.BlockConfig> ready = new ArrayList<>();
        int notReadyCount = 0;
        int impressCount = 0;
        for (ThirdPartyBlockInfo.BlockConfig blockConfig : configs) {
            int status = statusOf(ourBlockId, blockConfig.getThirdPartyName());
            if (status < 0) {
                continue;
            }
            if (!underLimit(PREFIX + blockConfig.getThirdPartyName(), blockConfig.getShowNumber())) {
                impressCount++;
            } else if (status == 2) {
                ready.add(blockConfig);
            } else {
                notReadyCount++;
            }
        }
        if (notReadyCount == configs.size() || impressCount == configs.size()) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType(notReadyCount == configs.size() ? "1702" : "1706");
            ReportHelper.getInstance().reportInterstitial(builder);
            return null;
        }
        ThirdPartyBlockInfo.BlockConfig blockConfig = choseThirdPartyBlockConfig(ready);
        return blockConfig == null ? null : mThirdPartyAppInfoMap.get(blockConfig.getThirdPartyName());
    }

    /**
     * Weighted pick by rate; a single config is returned whatever its rate. Null when the list is
     * empty or the rates sum to below 0.01.
     */
    private static ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyBlockInfo.BlockConfig> ready) {
        if (ready.size() <= 1) {
            return ready.isEmpty() ? null : ready.get(0);
        }
        // cumulative rates in percent, picked by a random number below the total
        int[] rateInts = new int[ready.size()];
        double rate = 0.0;
        for (int i = 0; i < ready.size(); i++) {
            rate += ready.get(i).getRate();
            rateInts[i] = (int) (rate * 100);
        }
        if (rateInts[rateInts.length - 1] <= 0) {
            return null;
        }
        int randomNum = new Random().nextInt(rateInts[rateInts.length - 1]);
        for (int i = 0; i < rateInts.length; i++) {
            if (randomNum < rateInts[i]) {
                return ready.get(i);
            }
        }
        return null;
    }

    /**
     * Status of the block's platform for this name, or -1 when none was created.
     */
    private static int statusOf(String ourBlockId, String name) {
        BasePlatform platform = TextUtils.isEmpty(name) ? null : InterstitialFactory.getPlatform(ourBlockId, name);
        return platform == null ? -1 : platform.getStatusCode(ourBlockId);
    }

    /**
     * True at status 2. A platform missing so far is created and counted as not loaded.
     */
    private static boolean isLoaded(String ourBlockId, String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        if (InterstitialFactory.getPlatform(ourBlockId, name) == null) {
            InterstitialFactory.createPlatform(ourBlockId, name);
            return false;
        }
        return statusOf(ourBlockId, name) == 2;
    }

    /**
     * A show number of 0 means uncapped.
     */
    private static boolean underLimit(String key, int showNumber) {
        return showNumber == 0 || ShowLimitHelper.getShowLimit(key).getImpression() < showNumber;
    }
}
