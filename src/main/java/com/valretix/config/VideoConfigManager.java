/*
 * Answers the rewarded video mediation's questions over the parsed third-party block configs:
 * which platform names the blocks use, which still need a preload, and whether a block may show
 * now. Because adapters are looked up by name alone, every block naming a platform sees the same
 * status, so one preload serves them all. getThirdPartyList, both getNotReady methods and isLoaded
 * create missing adapters as a side effect, while statusOf only looks them up. The limit, rate and
 * pick methods hand straight over to BaseConfigManager.
 */
package com.valretix.config;

import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.factory.VideoFactory;
import com.valretix.platform.video.BaseVideoPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Config holder for rewarded video (ad type 1), under the "New" names ValretixVideoAd calls. Show
 * limits are keyed "video" + name (+ "priorit"), the keys ValretixVideoAd updates on each start.
 * Platforms live in VideoFactory, one per name for all blocks. The third-party maps start empty,
 * not null, because ValretixVideoAd iterates them before the first config arrives.
 */
public class VideoConfigManager extends BaseConfigManager {

    private static final String TAG = "ValretixAds_VideoConfigManager";

    public VideoConfigManager() {
        super(TAG, "video");
        mThirdPartyAppInfoMap = new HashMap<>();
        mThirdPartyBlockInfoMap = new HashMap<>();
    }

    /**
     * Creates the adapter of every platform the blocks name, so the lifecycle hooks and the
     * preload find them. Returns the names.
     */
    public List<String> getThirdPartyList() {
        // Names come back in first-seen order over the map's values, a block's priority configs
        // before its normal configs, and a name used by several blocks appears once.
        List<String> names = new ArrayList<>();
        for (ThirdPartyBlockInfo thirdPartyBlockInfo : mThirdPartyBlockInfoMap.values()) {
            if (thirdPartyBlockInfo.getPrioritConfig() != null) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : thirdPartyBlockInfo.getPrioritConfig()) {
                    addPlatform(names, prioritBlockConfig.getThirdPartyName());
                }
            }
            if (thirdPartyBlockInfo.getConfigs() != null) {
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                    addPlatform(names, blockConfig.getThirdPartyName());
                }
            }
        }
        return names;
    }

    /**
     * Null or empty names are dropped. An unknown name is still added to the list even though
     * createAdPlatform logs and returns null for it, and an already created name just gets its
     * existing adapter back.
     */
    private static void addPlatform(List<String> names, String name) {
        if (!TextUtils.isEmpty(name) && !names.contains(name)) {
            names.add(name);
            VideoFactory.getInstance().createAdPlatform(name);
        }
    }

    /**
     * The priority configs of all blocks whose platform is not at status 2, one per platform name
     * (one adapter serves every block). A platform missing so far is created and counted as not
     * loaded.
     */
    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getNotReadyPriorit() {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ThirdPartyBlockInfo thirdPartyBlockInfo : mThirdPartyBlockInfoMap.values()) {
            if (thirdPartyBlockInfo.getPrioritConfig() != null) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : thirdPartyBlockInfo.getPrioritConfig()) {
                    String name = prioritBlockConfig.getThirdPartyName();
                    // The contains check runs first, so isLoaded and any creation are skipped for
                    // a name already taken. Example: blocks A and B both list a priority config
                    // for one platform at status 0; only the config met first in map iteration
                    // order is returned. Null or empty names count as loaded and never appear.
                    if (!names.contains(name) && !isLoaded(name)) {
                        names.add(name);
                        list.add(prioritBlockConfig);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Normal-config counterpart of getNotReadyPriorit, with the same create-on-miss side effect.
     */
    public List<ThirdPartyBlockInfo.BlockConfig> getNotReadyPlatformNew() {
        // Only getConfigs is walked, so a platform named only in priority configs is not returned
        // here.
        List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ThirdPartyBlockInfo thirdPartyBlockInfo : mThirdPartyBlockInfoMap.values()) {
            if (thirdPartyBlockInfo.getConfigs() != null) {
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                    String name = blockConfig.getThirdPartyName();
                    if (!names.contains(name) && !isLoaded(name)) {
                        names.add(name);
                        list.add(blockConfig);
                    }
                }
            }
        }
        return list;
    }

    public boolean impressionLimitNew(String ourBlockId) {
        return underBlockLimit(ourBlockId);
    }

    public boolean judgeBlockIsAllowNew(String ourBlockId) {
        return passesRate(ourBlockId);
    }

    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        return pickPrioritBlockConfig(null, prioritBlockConfigs);
    }

    public ThirdPartyAppInfo choseLuckyPlatformNew(String ourBlockId) {
        return pickLuckyPlatform(ourBlockId);
    }

    @Override
    void report(ReportHelper.Builder builder) {
        ReportHelper.getInstance().reportVideo(builder);
    }

    /**
     * One adapter serves every block, so the block id is not needed.
     */
    @Override
    int statusOf(String ourBlockId, String name) {
        // Gives -1 for a null or empty name and for a name with no adapter yet, without creating
        // one, so an absent adapter is told apart from status 0.
        BaseVideoPlatform platform = TextUtils.isEmpty(name) ? null : VideoFactory.getInstance().getPlatform(name);
        return platform == null ? -1 : platform.getStatusCode();
    }

    /**
     * True at status 2 (and for an empty name, which has nothing to load). A platform missing so
     * far is created and counted as not loaded.
     */
    private boolean isLoaded(String name) {
        // Checked first so a null name never reaches the factory lookup or creation.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        // A fresh adapter has not been preloaded, so false comes back without reading its status;
        // an unknown name also lands here each time, since creation returns null for it.
        if (VideoFactory.getInstance().getPlatform(name) == null) {
            VideoFactory.getInstance().createAdPlatform(name);
            return false;
        }
        // Only exactly 2 counts: a platform at 1 (loading) or 3 (shown) is not loaded and is
        // offered again by the getNotReady methods.
        return statusOf(null, name) == 2;
    }
}
