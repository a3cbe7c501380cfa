package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;

/**
 * Stand-in (stubs/) for the com.vivo.mobilead interstitial SDK: one interstitial position. load
 * reports onAdReady on the main looper when the SDK is initialised and the position id is set
 * (onAdFailed otherwise); showAd shows the loaded ad, which reports onAdShow and then, once the
 * user leaves it, onAdClosed. Each load serves one show.
 */
public class VivoInterstialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final IAdListener mListener;
    private boolean mReady;

    public VivoInterstialAd(Activity activity, String posId, IAdListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!VivoAdManager.getInstance().isInitialized()) {
                    mListener.onAdFailed(new VivoAdError(401, "sdk not initialized"));
                } else if (mPosId == null || mPosId.isEmpty()) {
                    mListener.onAdFailed(new VivoAdError(402, "no position id"));
                } else {
                    mReady = true;
                    mListener.onAdReady();
                }
            }
        });
    }

    public void showAd() {
        final boolean ready = mReady;
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    mListener.onAdFailed(new VivoAdError(403, "no ad loaded"));
                    return;
                }
                mListener.onAdShow();
                mListener.onAdClosed();
            }
        });
    }
}
