/*
 * Adapts a third-party interstitial SDK that is reached only through reflection, so the host app
 * runs whether or not that SDK is on the classpath. preload first checks that the SDK class can be
 * found. It then builds one SDK instance on the UI thread, attaches a YumiListener and requests an
 * ad. show invokes the SDK's show method on that instance, and onDestory calls the SDK's own
 * teardown. The public statusCode field is shared with YumiListener, which advances it as SDK
 * callbacks arrive. preload must succeed before show, because show does nothing while the instance
 * is null.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YumiInterstitial extends BasePlatform {

    /**
     * NAME and VERSION label every report sent by this adapter and by YumiListener, and NAME is
     * also passed to onAdShow.
     */
    public static final String NAME = "Yumi";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiInterstitial";
    public static final String VERSION = "3.0.0.8";
    private static final String TAG = "ValretixAds_YumiInterstitial";

    /**
     * Starts at 0. preload sets 1 once the listener is attached and 4 on any exception, while
     * YumiListener sets 2, 3 or 4 from SDK callbacks; it is public so the listener can write it
     * directly.
     */
    public int statusCode = 0;
    /**
     * Holds the last non-empty ourBlockId given to preload or show; YumiListener reads it through
     * getOurBlockId when tagging reports and callbacks.
     */
    public String mOurBlockId = "";

    /**
     * Null until a preload gets far enough to construct it, and reset to null by the catch below;
     * both preload and show branch on it.
     */
    private Object yumiInterstitialInstance;
    private Context mContext = null;

    private Class<?> yumiInterstitial = null;
    private Class<?> iYumiInterstititalListener = null;

    private YumiListener mYumiListener = null;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
            InterstitialAdEventListener listener) {
        // If the SDK class can't be loaded, ClassNotFoundException lands in the catch and preload
        // returns without reporting or touching any state.
        try {
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Yumi prelaod: " + appKey + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Only the first application context is kept, so later preloads from other activities
        // reuse it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // The SDK constructor receives this activity, and the whole build-and-request runs on its
        // UI thread after preload has already returned.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Once an instance exists, later preloads only log, so no new request is made
                    // and show keeps using the same instance.
                    if (yumiInterstitialInstance != null) {
                        LogUtil.w(TAG, "auto mode just load once");
                    } else {
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("03")
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportInterstitial(builder);

                        yumiInterstitial = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
                        Constructor<?> constructor = yumiInterstitial
                                .getConstructor(Activity.class, String.class, boolean.class);
                        yumiInterstitialInstance = constructor.newInstance(activity, appKey, true);

                        iYumiInterstititalListener = Class
                                .forName("com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener");
                        // The listener is built once, so it keeps the activity and event listener
                        // from the first preload that reached this point; later listener arguments
                        // are ignored.
                        if (mYumiListener == null) {
                            mYumiListener = new YumiListener(mContext, activity, listener, YumiInterstitial.this);
                        }
                        // getDeclaredMethod needs the exact parameter type, so a signature change
                        // in the SDK throws NoSuchMethodException into the catch.
                        Method setInterstitialEventListener = yumiInterstitial
                                .getDeclaredMethod("setInterstitialEventListener", iYumiInterstititalListener);
                        setInterstitialEventListener.invoke(yumiInterstitialInstance, mYumiListener);
                        // Because 1 is set before the request, a callback that sets 2 or 4 during
                        // the request is not overwritten afterwards.
                        statusCode = 1;

                        Method requestYumiInterstitial = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial");
                        requestYumiInterstitial.invoke(yumiInterstitialInstance);
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing class, a constructor or method mismatch, or
                    // an exception thrown inside the SDK, sets status 4 and drops the instance, so
                    // the next preload builds and requests again.
                    statusCode = 4;
                    yumiInterstitialInstance = null;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Yumi show: " + ourBlockId + " " + yumiInterstitialInstance);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        try {
            // A finishing activity only gets an error log, and nothing is reported or shown.
            if (!activity.isFinishing()) {
                // Without a successful preload the instance is null, so nothing is reported or
                // shown.
                if (yumiInterstitialInstance != null) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    // Reflection failures and SDK exceptions (wrapped as
                    // InvocationTargetException) are only printed; statusCode moves to 3 only when
                    // the listener sees the exposure callback.
                    Method showInterstitial = yumiInterstitial.getDeclaredMethod("showInterstitial", boolean.class);
                    showInterstitial.invoke(yumiInterstitialInstance, false);
                }
            } else {
                LogUtil.e(TAG, "ERROR：activity has been destory!!!");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Yumi getStatusCode: " + statusCode);
        return statusCode;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

    /**
     * The SDK's onDestory is invoked only when an instance exists, and the instance reference and
     * statusCode are left unchanged afterwards.
     */
    public void onDestory() {
        if (yumiInterstitialInstance != null && yumiInterstitial != null) {
            try {
                Method onDestory = yumiInterstitial.getDeclaredMethod("onDestory");
                onDestory.invoke(yumiInterstitialInstance);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
