/*
 * Queues ad material downloads by ad type, runs them from the main thread, and tells each caller's
 * listener once the files for its ad are on disk. startDownload stores the caller's listener under
 * the ad, puts the ad on the video, interstitial or native deque, and posts a message. The
 * main-thread handler then takes the head of that deque and starts that type's download. Each type
 * has a wrapper that gives an internal listener to a worker overload; the internal listener checks
 * the files on disk, sends a report and removes the caller's listener before passing on completion
 * or failure. The ads taken from the queues stay readable through the cache getters.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxAdInterstitialSDK;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * There is one shared instance, so every field below is shared by all callers of getInstance.
 */
public class CacheManager {

	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static CacheManager sInstance;
	private static final String TAG = "ValretixAds_CacheManager";

    /**
     * Application context from the most recent startDownload; downlaodInterstitial reads it for
     * its orientation check, which always runs after startDownload has set it.
     */
    private Context mContext;

	/**
	 * Set on the main thread each time the handler takes a video ad, before its download starts,
	 * so the getter returns the ad most recently taken whether or not its files are finished.
	 */
	private AdData.AdInfo mVideoAdInfo;
	/**
	 * Set like the video field, when the handler takes an interstitial ad from its deque.
	 */
	private AdData.AdInfo mInterstitialAdInfo;
    /**
     * Keyed by block id, so a later native ad with the same block id replaces the earlier one;
     * nothing here removes entries.
     */
    private HashMap<String, AdData.AdInfo> mNativeMap = new HashMap<String, AdData.AdInfo>();

    /**
     * Filled by startDownload on any thread and drained on the main thread, so they are concurrent
     * queues.
     */
    private ConcurrentLinkedDeque<AdData.AdInfo> mVideoList = new ConcurrentLinkedDeque<>();
    private ConcurrentLinkedDeque<AdData.AdInfo> mInetrstitialList = new ConcurrentLinkedDeque<>();
    private ConcurrentLinkedDeque<AdData.AdInfo> mNativeList = new ConcurrentLinkedDeque<>();

    /**
     * Message codes, one per deque; each message takes at most one ad from its deque.
     */
    private final int DOWNLOAD_VIDEO_NEXTONE = 1;
    private final int DOWNLOAD_INTERSTITIAL_NEXTONE = 2;
    private final int DOWNLOAD_NATIVE_NEXTONE = 3;

    /**
     * Built on the main looper by handler(), so every dequeue-and-start step runs on the main
     * thread, whatever thread called startDownload.
     */
    private Handler mHandler;

    /**
     * Synchronized because entries are written under startDownload's lock but read outside it from
     * download callbacks. Keyed by AdInfo, so starting the same ad again replaces its listener.
     * An entry is removed when its ad's download ends, so the singleton keeps no finished listener.
     */
    private Map<AdData.AdInfo, DownloadListener> listenerHashMap = Collections.synchronizedMap(new HashMap<AdData.AdInfo, DownloadListener>());

	/**
	 * Synchronized so that two threads making the first call still create only one instance.
	 */
	public static synchronized CacheManager getInstance() {
		if (sInstance == null) {
			sInstance = new CacheManager();
		}
		return sInstance;
	}

	private CacheManager() {

	}

	/**
	 * 处理下载消息，依次从队列中取出广告进行下载
	 */
    private void handler(){

        // Built once; later calls to handler() reuse it.
        if(mHandler==null) {
            mHandler = new Handler(Looper.getMainLooper()){

                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);

                    switch (msg.what) {
                        case DOWNLOAD_VIDEO_NEXTONE:
                            Log.i(TAG, "DOWNLOAD_VIDEO_NEXTONE: " + mVideoList.size());
                            // A message that finds the deque empty does nothing. One message is
                            // sent per queued ad, and one more after each failure, so two queued
                            // ads with two messages take one ad each and any extra message is
                            // harmless.
                            if (mVideoList.size() > 0) {
                                // getFirst and removeFirst are separate steps; only this
                                // main-thread handler removes from the deques, so the head cannot
                                // change between them.
                                mVideoAdInfo = mVideoList.getFirst();
                                mVideoList.removeFirst();
                                downlaodVideo(mVideoAdInfo);
                            }
                            break;
                        case DOWNLOAD_INTERSTITIAL_NEXTONE:
                            Log.i(TAG, "DOWNLOAD_INTERSTITIAL_NEXTONE: " + mInetrstitialList.size());
                            if (mInetrstitialList.size() > 0) {
                                mInterstitialAdInfo = mInetrstitialList.getFirst();
                                mInetrstitialList.removeFirst();
                                downlaodInterstitial(mInterstitialAdInfo);
                            }
                            break;
                        case DOWNLOAD_NATIVE_NEXTONE:
                            Log.i(TAG, "DOWNLOAD_NATIVE_NEXTONE: " + mNativeList.size());
                            if (mNativeList.size() > 0) {
                                AdData.AdInfo adinfo = mNativeList.getFirst();
                                // Stored under its block id before the download starts, so the map
                                // holds the ad even if its download later fails.
                                mNativeMap.put(adinfo.getpBlockId(), adinfo);
                                mNativeList.removeFirst();
                                downloadNative(adinfo);
                            }
                            break;
                    }
                }
            };
        }

    }


    /**
     * A null context or ad fails at once through the listener (if given) and nothing is queued.
     * The application context is kept for the orientation check on interstitial images. The
     * handler must exist before downloadNextone posts to it.
     */
    public synchronized void startDownload(final Context context, final AdData.AdInfo adInfo, DownloadListener downloadListener) {
        // A null context or ad returns at once, and downloadListener may also be null.
        if (context == null) {
            if(null != downloadListener) {
                downloadListener.onDownloadFailed("context not be null");
            }
            return;
        }
        if (adInfo == null) {
            if(null != downloadListener) {
                downloadListener.onDownloadFailed("AdInfos not be null");
            }
            return;
        }
        Log.i(TAG, "startDownload: " + adInfo);
        // The application context lives as long as the process, so the singleton keeps no
        // Activity.
        mContext = context.getApplicationContext();
        // Stored before the ad is queued, so any download callback that follows can find the
        // caller's listener.
        listenerHashMap.put(adInfo,downloadListener);
        // Must run before downloadNextone, which posts to mHandler.
        handler();
        downloadNextone(adInfo);
    }

    /**
     * An ad type other than 1, 2 or 5 matches no case: the ad is not queued, its listener stays in
     * listenerHashMap and is never called.
     */
    private void downloadNextone(AdData.AdInfo adinfo) {
        /**
         * 广告类型  视频=1, 插屏=2, 原生=5
         */
        switch (adinfo.getpAdType()) {
            case 1:
                mVideoList.add(adinfo);
                Message msg = new Message();
                msg.what = DOWNLOAD_VIDEO_NEXTONE;
                // Posting, rather than calling directly, makes the download start on the main
                // thread in the order the ads were queued.
                mHandler.sendMessage(msg);
                break;
            case 2:
                mInetrstitialList.add(adinfo);
                Message msg1 = new Message();
                msg1.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
                mHandler.sendMessage(msg1);
                break;
            case 5:
                mNativeList.add(adinfo);
                Message msg2 = new Message();
                msg2.what = DOWNLOAD_NATIVE_NEXTONE;
                mHandler.sendMessage(msg2);
                break;
        }
    }

    /**
     * The internal listener below is passed to the worker overload for both the video and the html
     * download, so onDownloadCompleted can run twice; each run checks the disk and completes only
     * once every file it needs is there.
     */
    private void downlaodVideo(final AdData.AdInfo adInfo) {

        downlaodVideo(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double precent, long length) {

            }

            @Override
            public void onDownloadCompleted() {
                String videoUrl = adInfo.getExtraInfo().getVideoUrl();
                String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();
                String videoName;

                // get, not remove, because this call may still have to wait for the second file's
                // callback.
                DownloadListener downloadListener = listenerHashMap.get(adInfo);
                try {
                    videoName = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // With an empty URL it returns quietly and the caller's listener is not called.
                if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(htmlUrl)) {
                    return;
                }

                /**
                 * 视频、html 都下载完成以后，再回调完成
                 */
                if (getVideoFileIsExist(videoName)) {
                    if (TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl()) == false) {

                        // A zip html needs both the video and the html file on disk. A callback
                        // that runs while only one of them exists returns without notifying and
                        // leaves completion to the other download's callback.
                        if (adInfo.getExtraInfo().getHtmlUrl().endsWith("zip")) {
                            try {
                                String htmlName = adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                                if (getVideoFileIsExist(videoName) && getHtmlFileIsExist(htmlName)) {
                                    AdxReportHelper.report(adInfo, "04");
                                    // Removed before notifying, so a later completion callback for
                                    // the same ad finds no listener and cannot notify twice.
                                    listenerHashMap.remove(adInfo);
                                    if(null != downloadListener) {
                                        downloadListener.onDownloadCompleted();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (getVideoFileIsExist(videoName)) {
                            AdxReportHelper.report(adInfo, "04");
                            listenerHashMap.remove(adInfo);
                            if(null != downloadListener) {
                                downloadListener.onDownloadCompleted();
                            }
                        }
                    } else {
                        if(null != downloadListener) {
                            downloadListener.onDownloadFailed("AdInfo HtmlUrl is empty");
                        }
                    }
                }
            }

            @Override
            public void onDownloadFailed(String reason) {
                // The caller hears of the failure with a fixed reason instead of the downloader's.
                // A message then takes the next queued video ad.
                DownloadListener downloadListener = listenerHashMap.remove(adInfo);
                if(null != downloadListener) {
                    downloadListener.onDownloadFailed("onDownloadFailed");
                }
                if (mVideoList.size() > 0) {
                    Message msg = new Message();
                    msg.what = DOWNLOAD_VIDEO_NEXTONE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 下载视频
     *
     * @param adInfo
     * @param listener
     */
    @SuppressLint("LongLogTag")
    private void downlaodVideo(final AdData.AdInfo adInfo, final DownloadListener listener) {
        // Starts the video download unless the file is already cached, sends report "03", then
        // handles the html file the same way when its URL ends in ".zip".
        String videoUrl = adInfo.getExtraInfo().getVideoUrl();
        String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();
        if (TextUtils.isEmpty(videoUrl) == false && TextUtils.isEmpty(htmlUrl) == false) {

            String videoName;

            try {
                videoName = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "iconurl must not be null");
                return;
            }
            // Records whether the video was already cached; only then may this method report
            // completion itself, since otherwise the video download's callback does it.
            boolean isVedioFileIsExist = false;
            if (getVideoFileIsExist(videoName)) {
                isVedioFileIsExist = true;
            } else {
                String filePath = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoName;
                // Saved as AD_VIDEO_ROOT_PATH plus the name, the same path that
                // getVideoFileIsExist checks later.
                CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getVideoUrl(), filePath, listener);
            }

            // Sent whether or not any file had to be downloaded.
            AdxReportHelper.report(adInfo, "03");

            if (TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl()) == false) {
                if (adInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")) {
                    String htmlName;
                    try {
                        htmlName = adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, " must not be null");
                        return;
                    }
                    // Both cached: complete now. If only the html is cached, the video download's
                    // callback completes; if only the video is, the html download's callback
                    // completes.
                    if (getHtmlFileIsExist(htmlName)) {
                        if (isVedioFileIsExist && listener != null) {
                            listener.onDownloadCompleted();
                        }
                    } else {
                        String filePath = ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName;
                        CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getHtmlUrl(), filePath, listener);
                    }
                } else {
                    // Only the video counts here, so a cached video completes at once.
                    if (isVedioFileIsExist && listener != null) {
                        listener.onDownloadCompleted();
                    }
                }
            }
        } else {
            // With the wrapper's listener, this reaches its onDownloadFailed, which tells the
            // caller and posts for the next queued video.
            if(null != listener) {
                listener.onDownloadFailed("AdInfo videoUrl or HtmlUrl is empty");
            }
        }
    }

    /**
     * 确保缓存目录存在
     */
    @SuppressLint("LongLogTag")
    public void cleanCache() {
        File videofile = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH);
        if (!videofile.exists()) {
            videofile.mkdirs();
        }
        File htmlfile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH);
        if (!htmlfile.exists()) {
            htmlfile.mkdirs();
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param videoName
     * @return
     */
    private boolean getVideoFileIsExist(String videoName) {
        if (TextUtils.isEmpty(videoName)) {
            return false;
        }
        File file = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as the video check, but under AD_HTML_ROOT_PATH.
     */
    private boolean getHtmlFileIsExist(String htmlName) {
        if (TextUtils.isEmpty(htmlName)) {
            return false;
        }
        File file = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取视频广告的数据
     *
     * @return
     */
    public AdData.AdInfo getVideoAdInfoCache() {
        if (mVideoAdInfo == null) {
            return null;
        } else {
            return mVideoAdInfo;
        }
    }

    /**
     * Only the first image URL decides completion; the icon and border downloads run without a
     * listener and are not waited for.
     */
    private void downlaodInterstitial(final AdData.AdInfo adInfo) {

        downlaodInterstitial(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long length) {

            }

            @Override
            public void onDownloadCompleted() {
                // get(0) cannot fail here, because the worker only starts a download after
                // checking that the list is not empty.
                String imageUrl = adInfo.getExtraInfo().getImgUrls().get(0);
                String imageName;

                try {
                    imageName = IdsUtil.getFileAllNameByUrl(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (TextUtils.isEmpty(imageUrl) == false) {
                    if (AdxAdInterstitialSDK.getImageFileIsExist(imageName)) {

                        // 素材图片下载完成,上报广告获得
                        AdxReportHelper.report(adInfo, "04");

                        // Removed so that a later callback for the same ad cannot notify the
                        // caller again; this path, unlike the cached path in the worker, does no
                        // ratio check.
                        DownloadListener downloadListener = listenerHashMap.remove(adInfo);
                        if(null != downloadListener) {
                            downloadListener.onDownloadCompleted();
                        }
                    }
                }
            }

            @Override
            public void onDownloadFailed(String reason) {
                // Same rule as for video: the caller hears of the failure, then a message takes
                // the next queued interstitial.
                DownloadListener downloadListener = listenerHashMap.remove(adInfo);
                if(null != downloadListener) {
                    downloadListener.onDownloadFailed("onDownloadFailed");
                }
                if (mInetrstitialList.size() > 0) {
                    Message msg = new Message();
                    msg.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 下载插屏图片
     *
     * @param adInfo
     */
    private void downlaodInterstitial(final AdData.AdInfo adInfo, DownloadListener downloadListener) {
        // A null or empty image list fails at once and starts no download or report.
        if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {
            if(null != downloadListener) {
                downloadListener.onDownloadFailed("AdInfo imgUrl is empty");
            }
            return;
        }
        String imageUrl = adInfo.getExtraInfo().getImgUrls().get(0);
        if (TextUtils.isEmpty(imageUrl)) {
            if(null != downloadListener) {
                downloadListener.onDownloadFailed("imageUrl is empty");
            }
            return;
        }

        String imageName;
        try {
            imageName = IdsUtil.getFileAllNameByUrl(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Both are started before the main image and pass a null listener, so their outcome never
        // reaches the caller.
        downloadIcon(adInfo);
        downloadBorder(adInfo);

        //report download submit
        AdxReportHelper.report(adInfo, "03");

        // A cached image gets the ratio check and completes now; an image that is not cached is
        // downloaded, and the wrapper's callback completes it.
        if (AdxAdInterstitialSDK.getImageFileIsExist(imageName)) {

            //check interstitial image width/height ratio: portrait must be at most 1.5, landscape at least 1.5
            if (!TextUtils.isEmpty(imageName)) {
                String imagePath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imageName;
                File file = new File(imagePath);
                if (!file.exists()) {
                    LogUtil.e(TAG, "interstitial image file is not exists");
                    return;
                }

                // Element 0 is the width and element 1 the height, as used below.
                int[] imageDimen = BitmapUtil.getImageDimenByPathName(imagePath);
                int imgWidth = imageDimen[0];
                int imgHeight = imageDimen[1];

                double ratio = 0;
                // Portrait passes at a ratio of 1.5 or less: 1080x1920 gives 0.5625 and passes,
                // while 1200x600 gives 2.0 and fails. Landscape needs 1.5 or more: 1920x1080 gives
                // about 1.78 and passes, while 1000x800 gives 1.25 and fails. Exactly 1.5 passes
                // in both.
                if (ScreenUtil.isPortrait(mContext)) {
                    LogUtil.e(TAG, "AdxInterstitialView imgWidth/imgHeight >1.5");
                    LogUtil.d(TAG, "isPortrait true");
                    ratio =  (double) imgWidth / (double) imgHeight;
                    if (ratio >1.5) {
                        if(null != downloadListener) {
                            downloadListener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight >1.5");
                        }
                        return;
                    }
                } else {
                    LogUtil.d(TAG, "isPortrait false");
                    ratio = (double) imgWidth / (double) imgHeight;
                    if (ratio < 1.5) {
                        LogUtil.e(TAG, "AdxInterstitialView imgWidth/imgHeight <1.5");
                        if(null != downloadListener) {
                            downloadListener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight <1.5");
                        }
                        return;
                    }
                }
                LogUtil.d(TAG, "scale-->" + ratio);
                // With the wrapper's listener, completion checks the file again, reports "04" and
                // notifies the caller.
                if(null != downloadListener) {
                    downloadListener.onDownloadCompleted();
                }
            } else {
                if(null != downloadListener) {
                    downloadListener.onDownloadFailed("IMAGE_URL_ERROR");
                }
            }
        } else {
            //download image
            downloadImage(imageUrl, imageName, adInfo.getpAdType(),downloadListener);
        }
    }

    /**
     * The directory depends on the ad type: type 2 saves under AD_INTERSTITIAL_ROOT_PATH and type
     * 5 under AD_NATIVE_ROOT_PATH. Any other type downloads nothing and never calls the listener.
     */
    private void downloadImage(String imageUrl, String imageName, int adType, DownloadListener downloadListener) {

        if(TextUtils.isEmpty(imageUrl)) {
            if(null != downloadListener) {
                downloadListener.onDownloadFailed("IMAGE_URL_ERROR");
            }
        }
        //download image
        if (adType == 2) {
            CacheDownloadManager.getInstance().download(imageUrl, ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imageName,downloadListener);
        } else if (adType == 5) {
            CacheDownloadManager.getInstance().download(imageUrl, ValretixAdsConfig.AD_NATIVE_ROOT_PATH + imageName,downloadListener);
        }
    }

    /**
     * Skips the download when AdxAdInterstitialSDK reports the icon name already on disk; a name
     * that throws ends it quietly.
     */
    private void downloadIcon(AdData.AdInfo adInfo) {

        if (!TextUtils.isEmpty(adInfo.getBasicInfo().getIconUrl())) {
            String iconName;

            try {
                iconName = IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (!AdxAdInterstitialSDK.getImageFileIsExist(iconName)) {
                LogUtil.d(TAG, "icon download url: " + adInfo.getBasicInfo().getIconUrl());
                downloadImage(adInfo.getBasicInfo().getIconUrl(), iconName, adInfo.getpAdType(),null);
            }
        }
    }

    private void downloadBorder(AdData.AdInfo adInfo) {
        // Only a border value starting with "http" is downloaded; any other value is left as it
        // is.
        if (!TextUtils.isEmpty(adInfo.getExtraInfo().getBorder()) && adInfo.getExtraInfo().getBorder().startsWith("http")) {
            LogUtil.d(TAG, "border download url: " + adInfo.getExtraInfo().getBorder());
            String borderName;

            try {
                borderName = IdsUtil.getFileAllNameByUrl(adInfo.getExtraInfo().getBorder());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (!AdxAdInterstitialSDK.getImageFileIsExist(borderName)) {
                downloadImage(adInfo.getExtraInfo().getBorder(), borderName, adInfo.getpAdType(),null);
            }
        }
    }

    /**
     * 获取插屏缓存数据
     *
     * @return
     */
    public AdData.AdInfo getInterstitialAdInfoCache() {
        if (mInterstitialAdInfo == null) {
            return null;
        } else {
            return mInterstitialAdInfo;
        }
    }

    /**
     * Wraps the native downloads so the caller hears of completion once every image and the icon
     * are on disk. The first single file failure is forwarded and ends the caller's download.
     */
    private void downloadNative(final AdData.AdInfo adInfo) {

        downloadNative(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long length) {

            }

            @Override
            public void onDownloadCompleted() {
                // Each file's callback counts the images on disk again. With three images and an
                // icon, four callbacks arrive; the caller is notified on the first one that finds
                // all three images and the icon, and removing the listener turns every later
                // callback into a no-op.
                List<String> urls = adInfo.getExtraInfo().getImgUrls();
                int complete =0;
                for (String url : urls) {
                    // Uses the static check below, which takes a full path, unlike the name-only
                    // video and html checks.
                    if (getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(url))) {
                        complete++;
                        if (complete == urls.size()) {
                            if (getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl()))) {
                                DownloadListener downloadListener = listenerHashMap.remove(adInfo);
                                if(null != downloadListener) {
                                    downloadListener.onDownloadCompleted();
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onDownloadFailed(String reason) {
                // Passes on the downloader's own reason unchanged, and posts no message for the
                // next native ad.
                DownloadListener downloadListener = listenerHashMap.remove(adInfo);
                if(null != downloadListener) {
                    downloadListener.onDownloadFailed(reason);
                }
            }
        });
    }

    private void downloadNative(final AdData.AdInfo adInfo,DownloadListener downloadListener) {

        if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {
            if(null != downloadListener) {
                downloadListener.onDownloadFailed("AdInfo imgUrl is empty");
            }
            return;
        }
        // This report also carries the block id, unlike the video and interstitial reports.
        AdxReportHelper.report(adInfo, adInfo.getpBlockId(), "03");

        String iconUrl = adInfo.getBasicInfo().getIconUrl();
        // An empty icon URL fails the caller, but the image downloads below still start; their
        // callbacks then find no listener left in the map.
        if(TextUtils.isEmpty(iconUrl)) {
            if(null!= downloadListener) {
                downloadListener.onDownloadFailed("iconUrl is empty");
            }
        }else {
            String iconName = IdsUtil.getFileAllNameByUrl(iconUrl);
            // Each file gets its own listener that forwards to downloadListener, so the wrapper
            // hears one callback per file.
            downloadImage(iconUrl,iconName,adInfo.getpAdType(),new DownloadListener() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onDownloadProcess(double percent, long length) {

                }

                @Override
                public void onDownloadCompleted() {
                    if(null != downloadListener) {
                        downloadListener.onDownloadCompleted();
                    }
                }

                @Override
                public void onDownloadFailed(String reason) {
                    if(null != downloadListener) {
                        downloadListener.onDownloadFailed(reason);
                    }
                }
            });
        }
        List<String> urls = adInfo.getExtraInfo().getImgUrls();
        String imageName;
        // A URL whose name throws or comes out empty is skipped, and no download starts for it.
        for (String url : urls) {
            try {
                imageName = IdsUtil.getFileAllNameByUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (TextUtils.isEmpty(imageName) == false) {
                downloadImage(url, imageName, adInfo.getpAdType(),new DownloadListener() {
                    @Override
                    public void onDownloadStarted() {

                    }

                    @Override
                    public void onDownloadProcess(double percent, long length) {

                    }

                    @Override
                    public void onDownloadCompleted() {
                        if(null != downloadListener) {
                            downloadListener.onDownloadCompleted();
                        }
                    }

                    @Override
                    public void onDownloadFailed(String reason) {
                        if(null != downloadListener) {
                            downloadListener.onDownloadFailed(reason);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取原生缓存数据
     *
     * @return
     */
    public Map<String, AdData.AdInfo> getNativeAdInfoCache() {
        // Returns the live map itself, not a copy, so callers see entries the handler adds later
        // on the main thread.
        if (mNativeMap == null) {
            return null;
        } else {
            return mNativeMap;
        }
    }

    /**
     * Takes a full path rather than a bare name; an empty path is false.
     */
    public static boolean getImageFileIsExist(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        File file = new File(imagePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
