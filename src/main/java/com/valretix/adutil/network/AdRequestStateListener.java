package com.valretix.adutil.network;

import java.util.Map;

/**
 * Result of a config request, called on the main looper.
 */
public interface AdRequestStateListener {

    void onRequestStart();

    void onRequestSuccess(int adType, Map<String, Object> result);

    void onRequestFailed(int adType, int errorCode);
}
