/*
 * Parses an ad response into a list of AdInfo, each holding a BasicInfo, an ExtraInfo and an
 * EventTraking. decode walks "adInfos" and every nested constructor reads its own object with opt*
 * calls. Missing values become "" or 0, or a stated default. Missing nested objects become empty
 * ones, so getters never return null after decode. The tracking URL lists are returned live, and
 * MacroReplace rewrites them in place.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * DSP/ADX ad data: {"adInfos": [{"blockId", "adType", "basicInfo": {...}, "extraInfo": {...},
 * "eventTraking": {...}}]}.
 */
public class AdData {

    /**
     * Starts empty, so getAdInfos returns an empty list, not null, before decode is called.
     */
    private List<AdInfo> adInfos = new ArrayList<>();

    public AdData() {
    }

    public void decode(JSONObject json) {
        // Replaces the list on every call rather than appending, so decoding a second response
        // drops the first.
        adInfos = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("adInfos");
        // A null json or a missing "adInfos" array yields an empty list. Entries that are not
        // objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                adInfos.add(new AdInfo(item));
            }
        }
    }

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    /**
     * A missing array gives an empty, mutable list. Elements that are not strings are turned into
     * text by optString.
     */
    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * A missing key, or one that holds no object, gives a new empty object. Nested constructors
     * therefore never get null and fall back to their defaults.
     */
    static JSONObject object(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    public static class AdInfo {
        private String pBlockId;
        private int pAdType;
        /**
         * Not read from the JSON; it stays 0 until setpUsedTime is called.
         */
        private int pUsedTime;
        private BasicInfo basicInfo;
        private ExtraInfo extraInfo;
        private EventTraking eventTraking;

        AdInfo(JSONObject json) {
            pBlockId = json.optString("blockId", "");
            pAdType = json.optInt("adType");
            basicInfo = new BasicInfo(object(json, "basicInfo"));
            extraInfo = new ExtraInfo(object(json, "extraInfo"));
            eventTraking = new EventTraking(object(json, "eventTraking"));
        }

        public EventTraking getEventTraking() {
            return eventTraking;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        /**
         * Seconds the user watched before skipping.
         */
        public void setpUsedTime(int usedTime) {
            pUsedTime = usedTime;
        }

        public int getpUsedTime() {
            return pUsedTime;
        }

        public String getpBlockId() {
            return pBlockId;
        }

        public int getpAdType() {
            return pAdType;
        }
    }

    public static class BasicInfo {
        private String adId;
        private int jumpType;
        private String targetUrl;
        private String deepLink;
        private String packageName;
        private String iconUrl;

        BasicInfo(JSONObject json) {
            adId = json.optString("adId", "");
            jumpType = json.optInt("jumpType");
            targetUrl = json.optString("targetUrl", "");
            deepLink = json.optString("deepLink", "");
            packageName = json.optString("packageName", "");
            iconUrl = json.optString("iconUrl", "");
        }

        public String getAdId() {
            return adId;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    public static class ExtraInfo {
        private int waitTime;
        private List<String> imgUrls;
        private String videoUrl;
        private String htmlUrl;
        private String border;

        ExtraInfo(JSONObject json) {
            // Defaults to 3 when "waitTime" is missing, but an explicit 0 in the JSON is kept as
            // 0.
            waitTime = json.optInt("waitTime", 3);
            imgUrls = strings(json.optJSONArray("imgUrls"));
            videoUrl = json.optString("videoUrl", "");
            htmlUrl = json.optString("htmlUrl", "");
            border = json.optString("border", "");
        }

        /**
         * Seconds to wait for the ad to show.
         */
        public int getWaitTime() {
            return waitTime;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getBorder() {
            return border;
        }
    }

    public static class EventTraking {
        private List<String> reportDataShowUrls;
        private List<String> reportDataClickUrls;

        EventTraking(JSONObject json) {
            reportDataShowUrls = strings(json.optJSONArray("reportDataShowUrls"));
            reportDataClickUrls = strings(json.optJSONArray("reportDataClickUrls"));
        }

        public List<String> getReportDataShowUrls() {
            return reportDataShowUrls;
        }

        public List<String> getReportDataClickUrls() {
            return reportDataClickUrls;
        }
    }
}
