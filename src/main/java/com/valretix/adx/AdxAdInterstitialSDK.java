/*
 * Checks whether an interstitial creative is already stored in the interstitial cache directory.
 */
package com.valretix.adx;

import com.valretix.ValretixAdsConfig;
import com.valretix.adx.cache.CacheManager;

/**
 * ADX interstitial creatives on disk.
 */
public class AdxAdInterstitialSDK {

    /**
     * Takes a bare file name and looks for it in the interstitial cache directory.
     */
    public static boolean getImageFileIsExist(String fileName) {
        // A null or empty name returns false without looking in the cache.
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        // The name is joined straight onto the root path, so a full URL must be cut down first,
        // for example with IdsUtil.getFileAllNameByUrl.
        return CacheManager.getImageFileIsExist(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName);
    }
}
