/*
 * Builds JSON event reports and sends them over HTTP on one background thread, so callers on any
 * thread return at once and reports go out in the order they were queued. Callers fill a Builder;
 * postReport, or one of the report* methods that first stamps an ad type, turns it into JSON on
 * the calling thread and queues a POST to ValretixAdsConfig.REPORT_URL. reportToDsp queues a bare
 * GET of a tracking URL on the same queue. Both paths share the single send method and only log
 * failures.
 */
package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.properties.ClientProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends event reports to the report server (ValretixAdsConfig.REPORT_URL) as JSON posts, one
 * after another on a background thread.
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_ReportHelper";
    private static ReportHelper sInstance;

    /**
     * One worker thread means queued reports are sent strictly one after another, with no two
     * requests in flight at once. The thread is a daemon, so it does not keep the process from
     * ending.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ValretixAds-report");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ReportHelper() {
    }

    /**
     * Synchronized so that two threads calling this for the first time still get the same
     * instance, and therefore the same queue.
     */
    public static synchronized ReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportHelper();
        }
        return sInstance;
    }

    public void reportVideo(Builder builder) {
        // Overwrites any adType the caller set on the builder, so the method chosen decides the ad
        // type. The four report* methods differ only in the number they stamp.
        postReport(builder.setAdType(1));
    }

    public void reportInterstitial(Builder builder) {
        postReport(builder.setAdType(2));
    }

    public void reportSplash(Builder builder) {
        postReport(builder.setAdType(4));
    }

    public void reportNative(Builder builder) {
        postReport(builder.setAdType(5));
    }

    public void postReport(Builder builder) {
        // The JSON is built here, on the caller's thread, so "time", the session id and the
        // channel are taken when the report is queued, not when it is sent.
        final JSONObject report = builder.toJson();
        final String reportUrl = ValretixAdsConfig.REPORT_URL;
        LogUtil.d(TAG, "report-->" + report);
        // Each call queues one task. A failed or rejected send is logged and dropped, with no
        // retry.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = send(reportUrl, "POST", report.toString());
                    // Any status other than 200, including other 2xx codes, is only logged.
                    if (code != HttpURLConnection.HTTP_OK) {
                        LogUtil.w(TAG, "report answered " + code);
                    }
                } catch (IOException e) {
                    LogUtil.w(TAG, "report failed: " + e);
                }
            }
        });
    }

    /**
     * Fires a DSP tracking URL.
     */
    public void reportToDsp(final String url) {
        // A null or empty URL queues nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A GET with no body; the status code is not checked, so only an IOException
                    // is logged.
                    send(url, "GET", null);
                } catch (IOException e) {
                    LogUtil.w(TAG, "dsp report failed: " + e);
                }
            }
        });
    }

    /**
     * Opens a connection, writes the body as UTF-8 JSON when one is given, and returns the status
     * code. It throws IOException when the URL is malformed or the request fails.
     */
    private static int send(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 10 s, so a stalled server holds the single worker, and every
            // report queued behind it, for up to about 20 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            // When the body is null no output stream is opened, so the request goes out as set by
            // method with no Content-Type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the code is what sends the request and waits for the reply; the reply body
            // is never read.
            return connection.getResponseCode();
        } finally {
            // Runs even when the write or the read throws, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Collects the fields of one report. Every setter returns the same builder so calls can be
     * chained, and setters can be called in any order before toJson.
     */
    public static class Builder {
        /**
         * String fields start as "", so fields that are never set are sent as empty strings.
         * org.json leaves a key out when it is given null, so a field set to null is omitted,
         * except blockId, which toJson turns back into "".
         */
        private String eventType = "";
        private String blockId = "";
        private String dspId = "";
        private String dspVersion = "";
        /** 1 = DSP, 2 = mediation */
        private int sspType = 2;
        private int adType;
        private final JSONObject extra = new JSONObject();

        public Builder() {
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        public Builder setSspType(int sspType) {
            this.sspType = sspType;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        /**
         * Adds a field beyond the fixed ones. A value that org.json rejects, such as a NaN double,
         * is printed and skipped. A repeated key keeps the last value.
         */
        Builder putExtra(String key, Object value) {
            try {
                extra.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        JSONObject toJson() {
            // A new object on every call, so one builder can be turned into JSON more than once.
            // Each result gets its own "time".
            JSONObject json = new JSONObject();
            try {
                json.put("appKey", ClientProperties.getAppKey());
                json.put("sessionId", ClientProperties.getSessionId());
                // With no application context the channel is sent as "" instead of being read from
                // the manifest.
                json.put("channel", ClientProperties.getApplicationContext() == null ? ""
                        : IdsUtil.getChannel(ClientProperties.getApplicationContext()));
                json.put("eventType", eventType);
                json.put("blockId", blockId == null ? "" : blockId);
                json.put("dspId", dspId);
                json.put("dspVersion", dspVersion);
                json.put("sspType", sspType);
                json.put("adType", adType);
                json.put("time", System.currentTimeMillis());
                // Extras are copied after the fixed fields, so an extra named like a fixed key
                // replaces it. For example, putExtra("time", 0) sends 0 instead of the current
                // time.
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.put(key, extra.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
