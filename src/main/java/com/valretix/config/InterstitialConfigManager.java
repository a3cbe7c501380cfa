/*
 * Plugs interstitial reporting and InterstitialFactory status lookups into BaseConfigManager and
 * exposes its checks under public names. getNotReadyPriorit and getNotReadyNormal walk every
 * synced block and collect the configs whose platform has not loaded. They create missing
 * platforms on the way, so calling them both lists and prepares the work still to do.
 */
package com.valretix.config;

import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.factory.InterstitialFactory;
import com.valretix.platform.interstitial.BasePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Config holder for interstitial ads (ad type 2). Show limits are keyed "interstitial" + name
 * (+ "priorit"), the keys ValretixInterstitialAd updates on each show. Platforms live in
 * InterstitialFactory, one per our block id and name.
 */
public class InterstitialConfigManager extends BaseConfigManager {

    private static final String TAG = "ValretixAds_InterstitialConfigManager";

    public InterstitialConfigManager() {
        // The prefix "interstitial" fixes every show-limit key the base class builds for this ad
        // type.
        super(TAG, "interstitial");
    }

    /**
     * Per block, the priority configs whose platform is not at status 2. A platform missing so far
     * is created and counted as not loaded.
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        List<PrioritPlatformBean> platformList = new ArrayList<>();
        // Before the first sync the result is empty, and blocks with nothing left to load are left
        // out.
        if (mThirdPartyBlockInfoMap != null) {
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : mThirdPartyBlockInfoMap.values()) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
                if (thirdPartyBlockInfo.getPrioritConfig() != null) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : thirdPartyBlockInfo.getPrioritConfig()) {
                        // isLoaded creates a missing platform, so this walk also fills
                        // InterstitialFactory for every configured name.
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
        // Same walk over normal configs, so a block can appear in both lists.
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
     * The four public methods below only rename the base checks, and their reports go through
     * report().
     */
    public boolean impressionLimit(String ourBlockId) {
        return underBlockLimit(ourBlockId);
    }

    public boolean judgeBlockIsAllow(String ourBlockId) {
        return passesRate(ourBlockId);
    }

    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String ourBlockId, List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        return pickPrioritBlockConfig(ourBlockId, prioritBlockConfigs);
    }

    public ThirdPartyAppInfo choseLuckyPlatform(String ourBlockId) {
        return pickLuckyPlatform(ourBlockId);
    }

    @Override
    void report(ReportHelper.Builder builder) {
        // Every refusal event of the base class ends up in the interstitial report stream.
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    @Override
    int statusOf(String ourBlockId, String name) {
        // An empty name gives -1 without touching the factory.
        BasePlatform platform = TextUtils.isEmpty(name) ? null : InterstitialFactory.getPlatform(ourBlockId, name);
        return platform == null ? -1 : platform.getStatusCode(ourBlockId);
    }

    /**
     * True at status 2. A platform missing so far is created and counted as not loaded.
     */
    private boolean isLoaded(String ourBlockId, String name) {
        if (TextUtils.isEmpty(name)) {
            // A nameless config counts as loaded, so it is never listed and no platform is made
            // for it.
            return true;
        }
        if (InterstitialFactory.getPlatform(ourBlockId, name) == null) {
            // The first call for a block and name creates the platform and reports it not loaded,
            // and later calls read its status code.
            InterstitialFactory.createPlatform(ourBlockId, name);
            return false;
        }
        // Only status 2 counts as loaded, so any other code keeps the config in the not-ready
        // lists.
        return statusOf(ourBlockId, name) == 2;
    }
}
