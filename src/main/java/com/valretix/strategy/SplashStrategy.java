package com.valretix.strategy;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

/**
 * 开屏加载策略.
 */
public interface SplashStrategy {

    /**
     * 开始加载
     */
    void load();

    /**
     * 恢复
     */
    void onResume();

    /**
     * 暂停
     */
    void onPause();

    /**
     * 销毁
     */
    void onDestory();

    /**
     * 解析广告配置数据
     *
     * @param adResults 广告配置
     */
    void parseData(Map<String, Object> adResults);

    /**
     * 下载资源
     *
     * @param adInfo 广告
     */
    void downloadResource(AdData.AdInfo adInfo);

    /**
     * 选择渠道并展示
     *
     * @param adInfo 广告
     */
    void chosePlatformAndShow(AdData.AdInfo adInfo);
}
