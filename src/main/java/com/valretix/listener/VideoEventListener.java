/*
 * Callbacks a video adapter fires, each with our block id; onVideoFinished says whether to reward,
 * and onPlayFailed is kept apart from onVideoFailed.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of a video platform.
 */
public interface VideoEventListener {

    void onVideoFailed(String ourBlockId, ValretixAdsError error, String msg);

    void onVideoStarted(String ourBlockId, String platformName);

    void onVideoFinished(String ourBlockId, boolean reward);

    void onVideoClick(String ourBlockId);

    void onVideoReady(String ourBlockId);

    void onPlayFailed(String ourBlockId);
}
