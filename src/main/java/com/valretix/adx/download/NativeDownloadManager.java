/*
 * Collects the image and icon URLs of a native ad, drops empty ones, repeats and files already
 * cached, and starts one CacheDownloadManager fetch for each URL left. All fetch listeners share
 * the pending list and the failed flag. Each completion shrinks the list, and the first failure
 * fires the failure callback and blocks any later success.
 */
package com.valretix.adx.download;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.cache.CacheDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.NativeDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a third-party native ad's image (required) and icon (if any) to the native cache
 * directory, then calls back once: succeeded when every file is on disk, failed on the first
 * failure.
 */
public class NativeDownloadManager {

    private static final String TAG = "ValretixAds_NativeDownloadManager";
    private static NativeDownloadManager sInstance;

    public static synchronized NativeDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeDownloadManager();
        }
        return sInstance;
    }

    public void download(Context context, String ourBlockId, final NativeAdBean nativeAdBean,
            final NativeDownloadListener listener) {
        LogUtil.d(TAG, "download: " + ourBlockId);
        // A missing image URL fails at once, before any cache check or fetch.
        if (TextUtils.isEmpty(nativeAdBean.imageUrl)) {
            listener.onDownloadFailed(nativeAdBean);
            return;
        }
        final List<String> pending = new ArrayList<>();
        for (String url : new String[]{nativeAdBean.imageUrl, nativeAdBean.iconUrl}) {
            // Cache file names come from IdsUtil.getFileAllNameByUrl, so an image and icon with
            // the same URL are fetched once, and a URL whose file already exists is not fetched
            // again.
            if (!TextUtils.isEmpty(url) && !pending.contains(url)
                    && !new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(url)).exists()) {
                pending.add(url);
            }
        }
        // When every named file is already cached, success is called at once with no fetch.
        if (pending.isEmpty()) {
            listener.onDownloadSucceeded(nativeAdBean);
            return;
        }
        // A one-element array lets the anonymous listeners share and set the same flag.
        final boolean[] failed = {false};
        // The loop runs over a copy because onDownloadCompleted removes entries from pending; a
        // callback firing during the loop would otherwise break the iteration.
        for (final String url : new ArrayList<>(pending)) {
            String path = ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(url);
            CacheDownloadManager.getInstance().download(url, path, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadProcess(double percent, long length) {
                }

                @Override
                public void onDownloadFailed(String reason) {
                    LogUtil.w(TAG, url + " failed: " + reason);
                    if (!failed[0]) {
                        failed[0] = true;
                        listener.onDownloadFailed(nativeAdBean);
                    }
                }

                @Override
                public void onDownloadCompleted() {
                    // Example: image and icon are pending and the icon completes first, leaving
                    // one entry; when the image completes the list empties and success fires once.
                    pending.remove(url);
                    if (pending.isEmpty() && !failed[0]) {
                        listener.onDownloadSucceeded(nativeAdBean);
                    }
                }
            });
        }
    }
}
