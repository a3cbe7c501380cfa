package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * Stand-in (stubs/) for the com.xiaomi.ad interstitial SDK: the callbacks MiInterstitial implements.
 */
public interface AdListener {

    void onAdLoaded();

    void onViewCreated(View view);

    void onAdError(AdError error);

    void onAdEvent(AdEvent event);
}
