/*
 * Abstract base for per-ad-type config holders; it restates every ConfigInterface method as
 * abstract so AdConfigAnalysis can store and query all processors through one type. Mediation data
 * arrives as lists from the parsed response and is read back as maps keyed by string, so each
 * implementation decides how to index those lists. DSP AdData and ServerInfo pass through as
 * single objects.
 */
package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.inteface.ConfigInterface;

import java.util.List;
import java.util.Map;

/**
 * 基础接口抽象化
 */
public abstract class ConfigProcessor implements ConfigInterface {

    /**
     * @param adData DSP 数据
     */
    @Override
    public abstract void setAdData(AdData adData);

    @Override
    public abstract AdData getAdData();

    @Override
    public abstract void setGlobalConfig(GlobalConfig data);

    @Override
    public abstract GlobalConfig getGlobalConfig();

    @Override
    public abstract void setAppBlockInfos(List<AppBlockInfo> data);

    @Override
    public abstract Map<String, AppBlockInfo> getAppBlockInfo();

    @Override
    public abstract void setThirdPartyAppInfos(List<ThirdPartyAppInfo> data);

    @Override
    public abstract Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    @Override
    public abstract void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> data);

    @Override
    public abstract Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    @Override
    public abstract void setServerInfo(ServerInfo info);

    @Override
    public abstract ServerInfo getServerInfo();
}
