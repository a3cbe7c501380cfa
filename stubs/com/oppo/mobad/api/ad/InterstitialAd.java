package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

/**
 * Stand-in (stubs/) for the com.oppo.mobad interstitial SDK: one interstitial position. loadAd
 * reports onAdReady on the main looper when the SDK is initialised and the position id is set
 * (onAdFailed otherwise); showAd shows the loaded ad, which reports onAdShow and then, once the
 * user leaves it, onAdClose. Each load serves one show.
 */
public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private IInterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Activity activity, String posId) {
        mPosId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MobAdManager.getInstance().isInitialized()) {
                    fail("sdk not initialized");
                } else if (mPosId == null || mPosId.isEmpty()) {
                    fail("no position id");
                } else {
                    mReady = true;
                    if (mListener != null) {
                        mListener.onAdReady();
                    }
                }
            }
        });
    }

    public void showAd() {
        if (!mReady) {
            fail("no ad loaded");
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow();
                    mListener.onAdClose();
                }
            }
        });
    }

    private void fail(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailed(msg);
                }
            }
        });
    }
}
