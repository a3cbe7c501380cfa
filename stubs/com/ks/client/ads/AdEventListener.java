package com.ks.client.ads;

/**
 * Stand-in (stubs/) for the com.ks.client.ads rewarded video SDK: the callbacks KingsoftVideo
 * implements that this stand-in calls.
 */
public interface AdEventListener {

    void onAdExist(boolean isAdExist, long code);

    void onVideoCached(boolean isCached);

    void onVideoError(String reason);

    void onVideoStart();

    void onNetRequestError(String reason);

    void onVideoCompletion(boolean isLookBack);

    void onVideoClose(int closedPosition);
}
