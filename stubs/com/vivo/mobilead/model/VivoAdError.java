package com.vivo.mobilead.model;

/**
 * Stand-in (stubs/) for the com.vivo.mobilead interstitial SDK: why a load or show failed.
 */
public class VivoAdError {

    private final int mErrorCode;
    private final String mErrorMsg;

    public VivoAdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
