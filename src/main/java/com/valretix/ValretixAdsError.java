/*
 * Failure kinds passed to onAdsFailure; without an override, toString gives each constant's name.
 */
package com.valretix;

/**
 * Errors passed to the ad listeners; toString() is the text the game receives.
 */
public enum ValretixAdsError {
    SHOW_ERROR,
    INTERNAL_ERROR,
    SPLASH_CONFIG_TIMEOUT,
    SPLASH_CONFIG_ERROR,
    PERMISSION_ERROR,
    THIRD_INFO_BEAN_ERROR
}
