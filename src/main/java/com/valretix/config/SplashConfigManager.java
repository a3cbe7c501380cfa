/*
 * Config holder that AdConfigAnalysis creates for ad type 4 and that keeps only two pieces of
 * data: the DSP AdData and a ServerInfo. The global config, app block and third-party setters do
 * nothing, and their getters return null, so mediation data sent for this type is dropped. This
 * leaves getAdData and getServerInfo as the only readable results.
 */
package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

/**
 * 管理Splash 广告的配置 Configuration
 */
public class SplashConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_SplashConfigManager";
    // Dsp 配置
    public AdData adData;
    // mediation 配置
    public GlobalConfig globalConfig;
    public Map<String, AppBlockInfo> appBlockInfoMap;
    public Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap;
    public Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap;
    private ServerInfo mServerInfo;

    public SplashConfigManager() {

    }

    @Override
    public void setAdData(AdData data) {
        // A null argument keeps the current AdData; any non-null value replaces it.
        if (null != data) {
            this.adData = data;
        }
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig data) {

    }

    @Override
    public GlobalConfig getGlobalConfig() {
        // Always null, even after setGlobalConfig, since nothing is stored.
        return null;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> data) {

    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return null;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> data) {

    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return null;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> data) {

    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return null;
    }

    @Override
    public void setServerInfo(ServerInfo info) {
        // The first non-null ServerInfo wins and later ones are ignored: after setServerInfo(a)
        // then setServerInfo(b), getServerInfo returns a.
        if(null != info && null == mServerInfo){
            mServerInfo = info;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

}
