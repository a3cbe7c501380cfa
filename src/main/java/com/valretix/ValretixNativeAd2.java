package com.valretix;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.properties.ClientProperties;

import java.util.List;

/**
 * Routes each call to the ValretixNativeAd registered under "native" in ClientProperties.sdkMap, and
 * falls back to the inherited behaviour when no such entry exists or the entry is this object. The
 * map is checked on every call, so an entry added after construction takes effect at once.
 */
public class ValretixNativeAd2 extends ValretixNativeAd {

    public ValretixNativeAd2(Activity activity, List<String> ourBlockIds) {
        super(activity, ourBlockIds);
    }

    @Override
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            // A value under "native" that is not a ValretixNativeAd fails here with a
            // ClassCastException.
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            return valretixNativeAd.getNativeAdBeanPro(ourBlockId);
        }
        return super.getNativeAdBeanPro(ourBlockId);
    }

    @Override
    public void onAdExposure(View view, NativeAdBeanPro nativeAdBeanPro) {
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onAdExposure(view, nativeAdBeanPro);
        } else {
            super.onAdExposure(view, nativeAdBeanPro);
        }
    }

    @Override
    public void onAdClick(View view, NativeAdBeanPro nativeAdBeanPro) {
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onAdClick(view, nativeAdBeanPro);
        } else {
            super.onAdClick(view, nativeAdBeanPro);
        }
    }

    @Override
    public void onAdClose(View view, NativeAdBeanPro nativeAdBeanPro) {
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onAdClose(view, nativeAdBeanPro);
        } else {
            super.onAdClose(view, nativeAdBeanPro);
        }
    }

    /**
     * Messages follow the same routing as the ad callbacks.
     */
    @Override
    public void onMessageReceived(String message) {
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onMessageReceived(message);
        } else {
            super.onMessageReceived(message);
        }
    }
}
