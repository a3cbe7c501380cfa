package com.yumi.android.sdk.ads.publish.enumbean;

/**
 * Stand-in (stubs/) for the com.yumi.android.sdk.ads interstitial SDK: why a request failed.
 */
public enum LayerErrorCode {
    ERROR_INVALID(1, "invalid app key"),
    ERROR_NO_FILL(2, "no ad to show");

    private final int mCode;
    private final String mMsg;

    LayerErrorCode(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
