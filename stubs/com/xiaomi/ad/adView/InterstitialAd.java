package com.xiaomi.ad.adView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * Stand-in (stubs/) for the com.xiaomi.ad interstitial SDK: the ad object MiInterstitial loads. A
 * request with a position id after AdSdk.initialize loads an ad and reports onAdLoaded on the main
 * looper; otherwise it reports onAdError. show shows the loaded ad, which reports onAdEvent SHOWN
 * and then, once the user leaves it, CLOSED. Each request serves one show.
 */
public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;
    private AdListener mListener;

    public InterstitialAd(Context context, Activity activity) {
    }

    public boolean isReady() {
        return mReady;
    }

    public void requestAd(final String posId, final AdListener listener) {
        mReady = false;
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AdSdk.isInitialized()) {
                    listener.onAdError(AdError.ERROR_NOT_INITIALIZED);
                } else if (posId == null || posId.isEmpty()) {
                    listener.onAdError(AdError.ERROR_NO_AD);
                } else {
                    mReady = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!mReady || mListener == null) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdEvent(AdEvent.SHOWN);
                mListener.onAdEvent(AdEvent.CLOSED);
            }
        });
    }
}
