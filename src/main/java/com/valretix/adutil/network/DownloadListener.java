package com.valretix.adutil.network;

/**
 * Progress of a file download, called on the main looper.
 */
public interface DownloadListener {

    void onDownloadStarted();

    void onDownloadProcess(double percent, long length);

    void onDownloadFailed(String reason);

    void onDownloadCompleted();
}
