package com.valretix.adx;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

/**
 * Callbacks for one ADX ad placement. Every callback carries the placement key, so one listener
 * can serve several blocks.
 */
public interface IAdxAdsListener {
    /**
     * 广告已经准备好，可以播放。
     * @param pKey
     */
    void onAdxAdsReady(String pKey);

    /**
     * 广告开始播放。
     * @param pKey
     */
    void onAdxAdsStart(String pKey);

    /**
     * 广告播放完成。
     * @param pKey   广告块id
     * @param state  播放状态
     */
    void onAdxAdsFinish(String pKey, ValretixAds.FinishState state);

    /**
     * 广告发生了异常。
     * @param error
     * @param pKey
     */
    void onAdxAdsError(ValretixAdsError error, String pKey);
}
