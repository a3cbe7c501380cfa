/*
 * Passes each fetch to HttpHelper.rangeDownload, swapping a null listener for one that only logs
 * failures, so the helper always has a listener to call.
 */
package com.valretix.adx.cache;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.common.utils.LogUtil;

/**
 * Fetches one creative file to a path in a cache directory through HttpHelper.rangeDownload, which
 * makes the directory, resumes a partial file and calls the listener on the main looper.
 */
public class CacheDownloadManager {

    private static final String TAG = "ValretixAds_CacheDownloadManager";
    private static CacheDownloadManager sInstance;

    /**
     * Lazily creates the one shared instance; it is synchronized on the class so two first callers
     * cannot each build one.
     */
    public static synchronized CacheDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheDownloadManager();
        }
        return sInstance;
    }

    public void download(String url, String filePath, DownloadListener listener) {
        LogUtil.d(TAG, "download " + url + " -> " + filePath);
        // CacheManager fetches icons and borders without a listener.
        if (listener == null) {
            // This listener ignores start, progress and completion and only writes a warning when
            // the fetch fails.
            listener = new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadProcess(double percent, long length) {
                }

                @Override
                public void onDownloadFailed(String reason) {
                    LogUtil.w(TAG, "download failed: " + reason);
                }

                @Override
                public void onDownloadCompleted() {
                }
            };
        }
        HttpHelper.getInstance().rangeDownload(url, filePath, listener);
    }
}
