/*
 * Sends config and ad-data requests to one of two server URLs and streams file downloads. All
 * blocking work runs on one shared cached pool of daemon threads, and every listener callback is
 * posted to the main looper through a single Handler. A request builds its JSON body on the
 * caller's thread, posts onRequestStart, then either fails at once when offline or hands the POST
 * to the pool. The worker reads the answer, parses it (into typed parts for mediation, whole for
 * DSP), stores the raw text under cacheKey and posts success. rangeDownload writes into a ".tmp"
 * sibling and renames it over the target only after the whole body has been read.
 */
package com.valretix.adutil.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Server access: the mediation config (ValretixAdsConfig.CONFIG_URL), the DSP/ADX ad data
 * (ValretixAdsConfig.DSP_URL) and file downloads. The network work runs on background threads;
 * the listeners are called on the main looper.
 * <p>
 * A config request posts {"appKey", "adType", "blockIds": [...], "channelId", "adList",
 * "sessionId"} as JSON and gets the config JSON back. Each answer is also kept as text in the
 * "ValretixAds" preferences ("video_data", "interstitial_data", "splash_data",
 * "native_data" + block id; DSP: "dsp_video_data", "dsp_interstitial_data",
 * "dsp_native_data" + block id), which the callers read when a later request fails.
 * <p>
 * Failure codes: the HTTP status when the server refuses, 100 without a connection, 102 for an
 * answer that is not JSON.
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_HttpHelper";
    /**
     * These codes share the errorCode argument of onRequestFailed with raw HTTP statuses, which
     * reach it only when the status is not 200.
     */
    public static final int ERROR_NETWORK = 100;
    public static final int ERROR_PARSE = 102;

    private static HttpHelper sInstance;

    /**
     * The Handler is bound to the main looper explicitly, so it can be created on any thread and
     * its callbacks still run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a thread per concurrent task and reuses idle ones, so config requests
     * and downloads never queue behind each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ValretixAds-http");
            // Daemon threads do not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpHelper() {
    }

    /**
     * Synchronized so that two threads calling first at the same time get the same instance.
     */
    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    /**
     * Mediation config; success gives the map of parseMediationConfig.
     */
    public void getConfig(Context context, int adType, String appKey, String[] blockIds, String channelId,
                          String adList, AdRequestStateListener listener) {
        // Both overloads go through request; the boolean picks the URL, whether the answer is
        // split by parseMediationConfig, and the cache key prefix.
        request(context, true, adType, appKey, blockIds, channelId, adList, listener);
    }

    /**
     * DSP/ADX ad data; success gives a map whose "AdData" is the answer's JSONObject.
     */
    public void getConfig(Context context, int adType, String appKey, String[] blockIds, String channelId,
                          AdRequestStateListener listener) {
        // The DSP form passes a null adList, which the body turns into an empty string.
        request(context, false, adType, appKey, blockIds, channelId, null, listener);
    }

    private void request(Context context, final boolean mediation, final int adType, String appKey,
                         final String[] blockIds, String channelId, String adList,
                         final AdRequestStateListener listener) {
        final String url = mediation ? ValretixAdsConfig.CONFIG_URL : ValretixAdsConfig.DSP_URL;
        final JSONObject body = new JSONObject();
        // A failing put is only logged, and the request still goes out with the fields added so
        // far.
        try {
            body.put("appKey", appKey);
            body.put("adType", adType);
            JSONArray ids = new JSONArray();
            // A null blockIds array is sent as an empty JSON array.
            if (blockIds != null) {
                for (String id : blockIds) {
                    ids.put(id);
                }
            }
            body.put("blockIds", ids);
            // Null channelId and adList become "" because org.json's put with a null value removes
            // the key; this way both keys are always sent.
            body.put("channelId", channelId == null ? "" : channelId);
            body.put("adList", adList == null ? "" : adList);
            body.put("sessionId", ClientProperties.getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Start is posted before the connectivity check, and the Handler runs posts in order, so a
        // listener always sees onRequestStart before any failure or success.
        onMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestStart();
                }
            }
        });
        // With no connection the failure (code 100) is posted at once and no worker thread is
        // used.
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.w(TAG, "no network");
            failed(listener, adType, ERROR_NETWORK);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Connect and read each time out after 10 seconds; a timeout surfaces as
                        // an IOException and becomes ERROR_NETWORK.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setRequestMethod("POST");
                        // setDoOutput(true) is needed before getOutputStream can be used to write
                        // the body.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        // Closing the output stream finishes the body before getResponseCode sends
                        // the request and reads the status.
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                        code = connection.getResponseCode();
                        // Only 200 counts as success; any other status, including other 2xx codes,
                        // is passed through as the error code, so a 503 answer gives
                        // onRequestFailed(adType, 503).
                        if (code != HttpURLConnection.HTTP_OK) {
                            LogUtil.w(TAG, url + " answered " + code);
                            failed(listener, adType, code);
                            // The early return still runs the finally block, so the connection is
                            // disconnected on every path.
                            return;
                        }
                        try (InputStream in = connection.getInputStream()) {
                            text = readAll(in);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    LogUtil.w(TAG, url + " failed: " + e);
                    failed(listener, adType, ERROR_NETWORK);
                    return;
                }
                // Declared final so the success Runnable can capture it.
                final Map<String, Object> result;
                try {
                    // The answer must be a JSON object; a top-level array or plain text throws
                    // JSONException and is reported as ERROR_PARSE.
                    JSONObject json = new JSONObject(text);
                    if (mediation) {
                        result = parseMediationConfig(json);
                    } else {
                        result = new HashMap<>();
                        result.put("AdData", json);
                    }
                } catch (JSONException e) {
                    LogUtil.w(TAG, "config is not JSON: " + e);
                    failed(listener, adType, ERROR_PARSE);
                    return;
                }
                // The cache is written only after parsing succeeded, so an answer that is not JSON
                // never overwrites the last good cached text.
                String cacheKey = cacheKey(mediation, adType, blockIds);
                if (cacheKey != null) {
                    // Written on the worker thread before the success callback is posted.
                    PrefUtil.putString(cacheKey, text);
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestSuccess(adType, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The preference key that keeps the raw answer, or null for a type nobody reads back.
     */
    private static String cacheKey(boolean mediation, int adType, String[] blockIds) {
        String prefix = mediation ? "" : "dsp_";
        // adType 1 and 2 map to video and interstitial keys for both kinds, 4 is kept only for
        // mediation (DSP splash gives null), 5 adds the first block id, and any other type is not
        // cached. For example, a DSP request with type 5 and block ids {"b7","b8"} is stored as
        // "dsp_native_datab7".
        switch (adType) {
            case 1:
                return prefix + "video_data";
            case 2:
                return prefix + "interstitial_data";
            case 4:
                return mediation ? "splash_data" : null;
            case 5:
                // Only the first block id goes into the key, so a native request for several
                // blocks is stored under the first block's key; with no block ids the key has no
                // suffix.
                return prefix + "native_data" + (blockIds != null && blockIds.length > 0 ? blockIds[0] : "");
            default:
                return null;
        }
    }

    /**
     * Splits a mediation config into "globalConfig" (GlobalConfig), "appBlockIdList"
     * (List&lt;AppBlockInfo&gt;), "thirdPartyAppInfo" (List&lt;ThirdPartyAppInfo&gt;),
     * "thirdBlockList" (List&lt;ThirdPartyBlockInfo&gt;) and "serverInfo" (ServerInfo). A part
     * missing from the JSON is missing from the map.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // optJSONObject and optJSONArray return null both for a missing key and for a value of
        // another type, so a wrongly typed part is left out of the map just like a missing one.
        JSONObject object = json.optJSONObject("globalConfig");
        if (object != null) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(object);
            map.put("globalConfig", globalConfig);
        }
        JSONArray array = json.optJSONArray("appBlockIdList");
        if (array != null) {
            List<AppBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped, so a list can be shorter than its JSON
                // array.
                if (array.optJSONObject(i) != null) {
                    AppBlockInfo info = new AppBlockInfo();
                    info.decode(array.optJSONObject(i));
                    list.add(info);
                }
            }
            // An empty array still puts an empty list, which tells a caller the part was present
            // but had no entries.
            map.put("appBlockIdList", list);
        }
        array = json.optJSONArray("thirdPartyAppInfo");
        if (array != null) {
            List<ThirdPartyAppInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                    info.decode(array.optJSONObject(i));
                    list.add(info);
                }
            }
            map.put("thirdPartyAppInfo", list);
        }
        array = json.optJSONArray("thirdBlockList");
        if (array != null) {
            List<ThirdPartyBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                    info.decode(array.optJSONObject(i));
                    list.add(info);
                }
            }
            map.put("thirdBlockList", list);
        }
        object = json.optJSONObject("serverInfo");
        if (object != null) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.decode(object);
            map.put("serverInfo", serverInfo);
        }
        return map;
    }

    /**
     * Downloads url to localPath. A part left in localPath + ".tmp" by an earlier attempt is
     * resumed with a Range request when the server supports it.
     */
    public void rangeDownload(final String url, final String localPath, final DownloadListener listener) {
        // The listener must not be null: every download callback is called on the main looper
        // without a null check.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                File tmp = new File(localPath + ".tmp");
                if (file.getParentFile() != null) {
                    // The result of mkdirs is ignored; if the folder cannot be made, opening the
                    // temp file throws and the download fails through the IOException path.
                    file.getParentFile().mkdirs();
                }
                try {
                    // The bytes already in the temp file are the resume offset; with no temp file
                    // the download starts from 0 and sends no Range header.
                    long done = tmp.exists() ? tmp.length() : 0;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        if (done > 0) {
                            connection.setRequestProperty("Range", "bytes=" + done + "-");
                        }
                        int code = connection.getResponseCode();
                        // A 200 means the server sent the whole file, either because it ignored
                        // the Range or none was sent, so the offset is reset and the temp file is
                        // overwritten. A 206 appends to it, and any other status fails the
                        // download.
                        if (code == HttpURLConnection.HTTP_OK) {
                            done = 0;
                        } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                            downloadFailed(listener, "http " + code);
                            return;
                        }
                        long length = connection.getContentLengthLong();
                        // For a 206 the content length covers only the remaining bytes, so the
                        // offset is added back: 4000 bytes on disk plus a length of 6000 gives a
                        // total of 10000. An unknown length (-1) makes the total -1.
                        final long total = length < 0 ? -1 : done + length;
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadStarted();
                            }
                        });
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(tmp, done > 0)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            int lastPercent = -1;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                done += read;
                                // For example, 2500 of 10000 bytes gives 25.0. With an unknown
                                // total the percent stays 0.
                                final double percent = total > 0 ? done * 100.0 / total : 0;
                                // Progress is posted only when the whole-number percent changes,
                                // so a download of known size posts at most 101 updates. One of
                                // unknown size posts once, on the first chunk. The listener's
                                // length argument is the total, or -1 if it is unknown.
                                if ((int) percent != lastPercent) {
                                    lastPercent = (int) percent;
                                    onMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onDownloadProcess(percent, total);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // The old file is removed first because File.renameTo's behaviour with an
                    // existing target depends on the platform.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!tmp.renameTo(file)) {
                        downloadFailed(listener, "cannot write " + localPath);
                        return;
                    }
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadCompleted();
                        }
                    });
                } catch (IOException e) {
                    downloadFailed(listener, "download failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Logs the reason, then posts onDownloadFailed to the main looper.
     */
    private void downloadFailed(final DownloadListener listener, final String reason) {
        LogUtil.w(TAG, reason);
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(reason);
            }
        });
    }

    /**
     * Unlike the download callbacks, the request listener may be null; the failure is then
     * dropped.
     */
    private void failed(final AdRequestStateListener listener, final int adType, final int code) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestFailed(adType, code);
                }
            }
        });
    }

    /**
     * Every callback goes through this one Handler, so callbacks run on the main thread in the
     * order they were posted.
     */
    private void onMain(Runnable runnable) {
        mHandler.post(runnable);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // 8192-byte reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
