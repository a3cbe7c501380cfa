package com.xiaomi.ad.common.pojo;

/**
 * Stand-in (stubs/) for the com.xiaomi.ad interstitial SDK: why a request failed.
 */
public enum AdError {
    ERROR_NOT_INITIALIZED,
    ERROR_NO_AD
}
