/*
 * Shows an ADX splash picture full-size inside a given container, with a skip control that counts
 * down the seconds left, and reports to an optional SplashAdListener. The constructor builds and
 * attaches the views, reports present, and starts a one-second tick on the main looper. The tick,
 * skip and finish share mFinished, so the dismissed callback fires at most once and later taps do
 * nothing. The host must forward onPause and onResume so the countdown stops while paused. Every
 * call must run on the UI thread.
 */
package com.valretix.adx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

/**
 * Shows an ADX splash picture in the container with a skip control counting down the seconds
 * left. Reports present when added, click on the picture (opening its deep link or target URL),
 * skip (seconds shown) then dismissed
 * SKIPPED on the control, and dismissed COMPLETED when the countdown ends. Runs on the UI thread.
 */
public class SplashAdView {

    private static final String TAG = "ValretixAds_SplashAdView";
    private static final int SHOW_SECONDS = 5;

    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final FrameLayout mLayout;
    private final TextView mSkipView;
    private final AdData.AdInfo mAdInfo;
    private final SplashAdListener mSplashAdListener;
    private final String mBlockId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock time at construction, so the skip time also counts seconds spent paused.
     */
    private final long mStartTime = System.currentTimeMillis();
    private int mSecondsLeft = SHOW_SECONDS;
    private boolean mPaused;
    private boolean mFinished;

    /**
     * Runs once a second. Starting from 5, the label shows 4, 3, 2 and 1 after seconds one to
     * four, and the fifth tick reaches 0 and finishes as COMPLETED. Each tick reposts itself only
     * while time remains.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                finish(ValretixAds.FinishState.COMPLETED);
            } else {
                mSkipView.setText("跳过 " + mSecondsLeft);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public SplashAdView(Activity activity, ViewGroup container, AdData.AdInfo adInfo, Bitmap bitmap,
            SplashAdListener listener) {
        mActivity = activity;
        mContainer = container;
        mAdInfo = adInfo;
        mSplashAdListener = listener;
        mBlockId = adInfo.getpBlockId();

        mLayout = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        mLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mSkipView = new TextView(activity);
        mSkipView.setText("跳过 " + mSecondsLeft);
        mSkipView.setTextColor(Color.WHITE);
        mSkipView.setBackgroundColor(0x88000000);
        mSkipView.setPadding(24, 12, 24, 12);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, 24, 24, 0);
        mLayout.addView(mSkipView, skipParams);

        // The view is attached and present is reported before the first tick is queued, so present
        // always comes before any dismissed callback.
        container.addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LogUtil.d(TAG, "present " + mBlockId);
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsPresent(mBlockId);
        }
        mHandler.postDelayed(mTick, 1000);
    }

    /**
     * A tap reports click and opens the link, but does not stop the countdown or dismiss the
     * splash.
     */
    private void click() {
        if (mFinished) {
            return;
        }
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsClick(mBlockId);
        }
        // The deep link is preferred; the target URL is used only when the deep link is empty.
        // When both are empty nothing is opened, but the click is still reported.
        String target = mAdInfo.getBasicInfo().getDeepLink();
        if (TextUtils.isEmpty(target)) {
            target = mAdInfo.getBasicInfo().getTargetUrl();
        }
        if (!TextUtils.isEmpty(target)) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            } catch (Exception e) {
                LogUtil.w(TAG, "cannot open " + target + ": " + e);
            }
        }
    }

    private void skip() {
        if (mFinished) {
            return;
        }
        if (mSplashAdListener != null) {
            // Whole seconds since construction, rounded down by integer division: skipping after
            // 2.7 s reports 2.
            mSplashAdListener.onAdSkip((System.currentTimeMillis() - mStartTime) / 1000);
        }
        finish(ValretixAds.FinishState.SKIPPED);
    }

    private void finish(ValretixAds.FinishState state) {
        // Keeps a second finish, from a skip racing the last tick, from reporting dismissed again.
        if (mFinished) {
            return;
        }
        // Sets mFinished and removes the view before the listener is told, so the listener sees
        // the splash already gone.
        onDestory();
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsDismissed(mBlockId, state);
        }
    }

    public void onResume() {
        if (mPaused && !mFinished) {
            mPaused = false;
            // Only a pause that came before resumes the tick, so extra onResume calls never queue
            // a second tick. The partial second lost at pause restarts as a full second.
            mHandler.postDelayed(mTick, 1000);
        }
    }

    public void onPause() {
        mPaused = true;
        // The tick is removed, and mSecondsLeft keeps its value, so the countdown goes on from
        // there after onResume.
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Calling this directly removes the splash without any dismissed callback. Because it sets
     * mFinished, a later skip or finish also reports nothing.
     */
    public void onDestory() {
        mFinished = true;
        mHandler.removeCallbacks(mTick);
        mContainer.removeView(mLayout);
    }
}
