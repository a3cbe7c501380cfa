package cn.idianyun.streaming.listener;

/**
 * Stand-in (stubs/) for the cn.idianyun.streaming playable ad SDK: the callbacks of a launched ad.
 */
public interface DYSdkListener {

    void onStart();

    void onStop();

    boolean onDownloadClick(String url);
}
