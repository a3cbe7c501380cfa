/*
 * Both callbacks hand back the native ad bean whose pictures were being fetched.
 */
package com.valretix.listener;

import com.valretix.adutil.parser.NativeAdBean;

/**
 * Result of fetching a native ad's pictures.
 */
public interface NativeDownloadListener {

    void onDownloadSucceeded(NativeAdBean bean);

    void onDownloadFailed(NativeAdBean bean);
}
