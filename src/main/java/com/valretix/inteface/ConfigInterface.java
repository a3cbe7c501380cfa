/*
 * Contract for the per-ad-type store of parsed config. Its three list setters pair with getters
 * that return maps, so an implementation turns each list into a map, and the key of each map is
 * left to it. Ad data, global config and server info are stored and returned as single objects.
 */
package com.valretix.inteface;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

/**
 * What a config processor keeps for one ad type: DSP data and the mediation config parts.
 */
public interface ConfigInterface {

    void setAdData(AdData adData);

    AdData getAdData();

    void setGlobalConfig(GlobalConfig data);

    GlobalConfig getGlobalConfig();

    void setAppBlockInfos(List<AppBlockInfo> data);

    Map<String, AppBlockInfo> getAppBlockInfo();

    void setThirdPartyAppInfos(List<ThirdPartyAppInfo> data);

    Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> data);

    Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    void setServerInfo(ServerInfo info);

    ServerInfo getServerInfo();
}
