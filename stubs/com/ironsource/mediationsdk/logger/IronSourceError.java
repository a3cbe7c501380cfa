package com.ironsource.mediationsdk.logger;

/**
 * Stand-in (stubs/) for the com.ironsource.mediationsdk rewarded video SDK: why a show failed.
 */
public class IronSourceError {

    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
