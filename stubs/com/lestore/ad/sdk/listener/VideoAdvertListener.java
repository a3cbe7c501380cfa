package com.lestore.ad.sdk.listener;

/**
 * Stand-in (stubs/) for the com.lestore.ad.sdk rewarded video SDK: the callbacks LenovoAdVideo
 * implements.
 */
public interface VideoAdvertListener {

    void onVideoRequestSuccess();

    void onVideoRequestFailed(String reason);

    void onVideoShowSuccess();

    void onVideoDismiss();
}
