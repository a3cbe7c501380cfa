/*
 * Keeps the latest synced config for one ad type in memory: ad data, global config, server info
 * and maps of our blocks, third-party apps and third-party blocks. From these it decides whether a
 * block may show an ad and which platform serves it. Each list setter rebuilds its map whole, and
 * the third-party block setter also syncs every show-limit record the checks later read.
 * underBlockLimit, passesRate and getCacheReady each report their own refusal event, while the two
 * pickers share their status and cap tests with getCacheReady.
 */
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
import com.valretix.common.utils.PrefUtil;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * What VideoConfigManager and InterstitialConfigManager share, modelled on NativeConfigManager.
 * Show limits are read under prefix + name for normal configs and prefix + name + "priorit" for
 * priority configs, and under our block id for the block limit; the global config is stored as
 * prefix + "_global_config". A status code of 2 is the only one treated as loaded. Each subclass
 * says where its platforms live (statusOf) and how it reports (report).
 */
abstract class BaseConfigManager extends ConfigProcessor {

    /**
     * Log tag of the subclass, used for every log line here.
     */
    private final String mTag;
    /**
     * Show-limit key prefix; with "interstitial", a platform named abc is counted under
     * interstitialabc and interstitialabcpriorit.
     */
    private final String mPrefix;

    private AdData mAdData;
    private GlobalConfig mGlobalConfig;
    private ServerInfo mServerInfo;
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    /**
     * Package-private so subclasses can walk every block; both maps stay null until the first
     * sync.
     */
    Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;

    BaseConfigManager(String tag, String prefix) {
        mTag = tag;
        mPrefix = prefix;
    }

    /**
     * Status of the platform serving this block and name, or -1 when none was created.
     */
    abstract int statusOf(String ourBlockId, String name);

    /**
     * Sends a refusal event through the subclass's own report channel.
     */
    abstract void report(ReportHelper.Builder builder);

    @Override
    public void setAdData(AdData adData) {
        // A null sync keeps the previous data rather than clearing it.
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
     * minutes), stamps it and stores it as prefix + "_global_config", which the ad class reads.
     * The ad class fetches the config again after each start or close, so the newest one replaces
     * the one in memory.
     */
    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (null != globalConfig) {
            globalConfig.setAppkey(ClientProperties.getAppKey());
            // A value of 2 or -1 becomes 1, while 0 and 1 pass through.
            if (globalConfig.getSupportNetworkType() < 0 || globalConfig.getSupportNetworkType() > 1) {
                globalConfig.setSupportNetworkType(1);
            }
            // 1800000 ms is 30 minutes, so a life cycle of 600000 is raised to 1800000.
            if (globalConfig.getLifeCycle() < 1800000L) {
                globalConfig.setLifeCycle(1800000L);
            }
            // Stamped before encoding, so the stored copy carries the same time as the one in
            // memory.
            globalConfig.setTimeStamp(System.currentTimeMillis());
            PrefUtil.putString(mPrefix + "_global_config", globalConfig.encode(null).toString());
            Log.d(mTag, "new globalConfig-->" + globalConfig.toString());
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
        // The map is built fresh each time, so blocks missing from the latest sync disappear.
        Map<String, AppBlockInfo> map = new HashMap<>();
        for (AppBlockInfo blockInfo : appBlockInfos) {
            if (!TextUtils.isEmpty(blockInfo.getOurBlockId())) {
                map.put(blockInfo.getOurBlockId(), blockInfo);
            }
        }
        mAppBlockInfoMap = map;
        Log.d(mTag, "AppBlockInfoMap-->" + map);
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        // Null before the first sync; callers get the live map, not a copy.
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        // Keyed by third-party name, the name the block configs refer to.
        Map<String, ThirdPartyAppInfo> map = new HashMap<>();
        for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
            if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                map.put(thirdPartyAppInfo.getThirdPartyName(), thirdPartyAppInfo);
            }
        }
        mThirdPartyAppInfoMap = map;
        Log.d(mTag, "ThirdInfoMap-->" + map);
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
            // The bare block id is the key underBlockLimit reads, and the platform keys below are
            // the ones underLimit reads.
            ShowLimitHelper.syncShowLimit(thirdPartyBlockInfo.getBlockId());
            if (thirdPartyBlockInfo.getPrioritConfig() != null) {
                // Priority and normal keys for the same name are separate records, so a platform's
                // priority shows and normal shows are capped apart.
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : thirdPartyBlockInfo.getPrioritConfig()) {
                    ShowLimitHelper.syncShowLimit(mPrefix + prioritBlockConfig.getThirdPartyName() + "priorit");
                }
            }
            if (thirdPartyBlockInfo.getConfigs() != null) {
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                    ShowLimitHelper.syncShowLimit(mPrefix + blockConfig.getThirdPartyName());
                }
            }
        }
        // Swapped in only after the loop, so lookups keep the old map until the new one is filled.
        mThirdPartyBlockInfoMap = map;
        Log.d(mTag, "third blockInfoMap-->" + map);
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
     * True while the block is under its show limit ("0" = unlimited); reports 1704 otherwise.
     */
    boolean underBlockLimit(String ourBlockId) {
        // Unknown blocks refuse without a report.
        if (TextUtils.isEmpty(ourBlockId) || mAppBlockInfoMap == null || mAppBlockInfoMap.get(ourBlockId) == null) {
            return false;
        }
        AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(ourBlockId);
        // Impressions come from the show-limit record keyed by the bare block id.
        int impression = ShowLimitHelper.getShowLimit(ourBlockId).getImpression();
        Log.i(mTag, "impression: " + impression + " showLimit：" + appBlockInfo.getShowLimit());
        try {
            // Example: a limit of "3" passes at 2 impressions and reports 1704 at 3, while a limit
            // that is not a number refuses without a report.
            if ("0".equals(appBlockInfo.getShowLimit()) || impression < Integer.valueOf(appBlockInfo.getShowLimit())) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        // Reached only when the impression count has met the numeric limit.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType("1704");
        report(builder);
        return false;
    }

    /**
     * Passes with the block's rate as probability; reports 1705 when the draw fails. Unknown
     * blocks give false without a report.
     */
    boolean passesRate(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId) || mAppBlockInfoMap == null || mAppBlockInfoMap.get(ourBlockId) == null) {
            return false;
        }
        if (random(mAppBlockInfoMap.get(ourBlockId).getRate())) {
            return true;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType("1705");
        report(builder);
        return false;
    }

    /**
     * Same draw as NativeConfigManager: a rate of 1 always passes, otherwise about rate × 100 of
     * 100 draws pass.
     */
    private static boolean random(double rate) {
        // Example: rate 0.25 gives 25, so draws 0 to 24 of 0..99 pass; rate 0 never passes, and
        // any rate of 1 or more always passes.
        return rate == 1 || new Random().nextInt(100) < (int) (100 * rate);
    }

    /**
     * True when the block has a loaded platform still under its cap: priority configs first, then
     * normal configs. Reports 1706 when every normal config is loaded but capped, otherwise 1702.
     * Unknown blocks give false without a report.
     */
    public boolean getCacheReady(String ourBlockId) {
        // A missing or unknown block gives false without a report, unlike the refusals below.
        if (TextUtils.isEmpty(ourBlockId) || mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.get(ourBlockId) == null) {
            Log.d(mTag, "blockInfomap doesn't have this gameBlockId " + ourBlockId);
            return false;
        }
        ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
        // A ready priority config answers true without looking at the normal configs or reporting.
        if (pickPrioritBlockConfig(ourBlockId, thirdPartyBlockInfo.getPrioritConfig()) != null) {
            return true;
        }
        List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
        // 1702 is the default event; it changes to 1706 only when every config is loaded and
        // capped.
        String event = "1702";
        if (configs != null && !configs.isEmpty()) {
            // Counts only configs that are loaded but capped, leaving out missing or still-loading
            // platforms.
            int capped = 0;
            for (ThirdPartyBlockInfo.BlockConfig blockConfig : configs) {
                if (statusOf(ourBlockId, blockConfig.getThirdPartyName()) == 2) {
                    if (underLimit(mPrefix + blockConfig.getThirdPartyName(), blockConfig.getShowNumber())) {
                        Log.i(mTag, blockConfig.getThirdPartyName() + " is ready");
                        return true;
                    }
                    capped++;
                }
            }
            // Example: three configs, two loaded and capped and one still loading, give 2 of 3 and
            // report 1702, while all three capped report 1706.
            if (capped == configs.size()) {
                event = "1706";
            }
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType(event);
        report(builder);
        return false;
    }

    /**
     * The loaded priority config under its cap with the lowest index (the first in list order on
     * a tie), or null.
     */
    ThirdPartyBlockInfo.PrioritBlockConfig pickPrioritBlockConfig(String ourBlockId, List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> ready = new ArrayList<>();
        if (prioritBlockConfigs != null) {
            for (ThirdPartyBlockInfo.PrioritBlockConfig item : prioritBlockConfigs) {
                // Both the status and the priority cap key must pass, and a config whose platform
                // is missing has status -1 and is skipped.
                if (statusOf(ourBlockId, item.getThirdPartyName()) == 2
                        && underLimit(mPrefix + item.getThirdPartyName() + "priorit", item.getShowNumber())) {
                    ready.add(item);
                }
            }
        }
        if (ready.isEmpty()) {
            return null;
        }
        // Sorting a copy leaves the caller's list in server order.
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
    ThirdPartyAppInfo pickLuckyPlatform(String ourBlockId) {
        // An unknown block or either map unset gives null without a report.
        if (TextUtils.isEmpty(ourBlockId) || mThirdPartyBlockInfoMap == null || mThirdPartyAppInfoMap == null
                || mThirdPartyBlockInfoMap.get(ourBlockId) == null) {
            return null;
        }
        List<ThirdPartyBlockInfo.BlockConfig> configs = mThirdPartyBlockInfoMap.get(ourBlockId).getConfigs();
        // A block with no normal configs gives null without a report.
        if (configs == null || configs.isEmpty()) {
            Log.w(mTag, ourBlockId + " getConfigs is null");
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
            // The cap is checked before the status, so a capped config counts as capped whether or
            // not it has loaded.
            if (!underLimit(mPrefix + blockConfig.getThirdPartyName(), blockConfig.getShowNumber())) {
                impressCount++;
            } else if (status == 2) {
                ready.add(blockConfig);
            } else {
                notReadyCount++;
            }
        }
        // Example: three configs, one with no platform and two loading, give notReadyCount 2 of 3,
        // so nothing is reported, ready stays empty and the pick returns null.
        if (notReadyCount == configs.size() || impressCount == configs.size()) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType(notReadyCount == configs.size() ? "1702" : "1706");
            report(builder);
            return null;
        }
        ThirdPartyBlockInfo.BlockConfig blockConfig = choseThirdPartyBlockConfig(ready);
        // Also null when the app-info map has no entry for the chosen name.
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
        // Running total of the rates; each array entry holds the cumulative total times 100,
        // truncated.
        double rate = 0.0;
        for (int i = 0; i < ready.size(); i++) {
            rate += ready.get(i).getRate();
            rateInts[i] = (int) (rate * 100);
        }
        // A total of 0 would make nextInt throw, so this check must come before the draw.
        if (rateInts[rateInts.length - 1] <= 0) {
            return null;
        }
        // Example: rates 0.5, 0.25 and 0.25 give 50, 75 and 100 and a draw in 0..99, where 0-49
        // picks the first, 50-74 the second and 75-99 the third.
        int randomNum = new Random().nextInt(rateInts[rateInts.length - 1]);
        for (int i = 0; i < rateInts.length; i++) {
            if (randomNum < rateInts[i]) {
                return ready.get(i);
            }
        }
        return null;
    }

    /**
     * A show number of 0 means uncapped.
     */
    private static boolean underLimit(String key, int showNumber) {
        // Example: showNumber 5 with 5 impressions recorded is capped.
        return showNumber == 0 || ShowLimitHelper.getShowLimit(key).getImpression() < showNumber;
    }
}
