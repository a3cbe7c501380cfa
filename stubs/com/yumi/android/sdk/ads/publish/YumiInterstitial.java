package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Stand-in (stubs/) for the com.yumi.android.sdk.ads interstitial SDK, which YumiInterstitial (the
 * adapter) drives by reflection, so the methods are public and declared here. A request with an
 * app key reports onInterstitialPrepared on the main looper (onInterstitialPreparedFailed without
 * one); showInterstitial shows the prepared ad, which reports onInterstitialExposure and then, once
 * the user leaves it, onInterstitialClosed. In auto-reload mode (the constructor's flag) a closed
 * ad is followed by a new request.
 */
public class YumiInterstitial {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppKey;
    private final boolean mAutoReload;
    private IYumiInterstititalListener mListener;
    private boolean mPrepared;
    private boolean mDestroyed;

    public YumiInterstitial(Activity activity, String appKey, boolean autoReload) {
        mAppKey = appKey;
        mAutoReload = autoReload;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        mListener = listener;
    }

    public void requestYumiInterstitial() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (mAppKey == null || mAppKey.isEmpty()) {
                    mListener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_INVALID);
                } else {
                    mPrepared = true;
                    mListener.onInterstitialPrepared();
                }
            }
        });
    }

    public void showInterstitial(boolean withDelay) {
        if (!mPrepared || mListener == null) {
            return;
        }
        mPrepared = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onInterstitialExposure();
                mListener.onInterstitialClosed();
                if (mAutoReload) {
                    requestYumiInterstitial();
                }
            }
        });
    }

    public void onDestory() {
        mDestroyed = true;
        mPrepared = false;
    }
}
