/*
 * Carries the values for an ad request. Each field maps to a parameter named in its ParamField
 * annotation, and most fields also set an encode flag. Fields with initial values keep them unless
 * the caller overwrites them: requestMode is 0, and sdkVersion and version are set here.
 */
package com.zalrelor.youlansdk.entity;

import com.zalrelor.youlansdk.utils.param.ParamField;

public class AdRequest {

    /**
     * rs: 屏幕像素
     * 格式: 800x480
     */
    @ParamField(name = "rs", encode = true)
    public String resolution;
    /**
     * net: 当前网络状况
     * 格式: WIFI或2G
     */
    @ParamField(name = "net", encode = true)
    public String network;
    @ParamField(name = "mnc")
    public String mobileNetworkCode;
    /**
     * lct: 用户当前位置
     */
    @ParamField(name = "lct", encode = true)
    public String location;
    @ParamField(name = "ua", encode = true)
    public String userAgent;
    /**
     * Boxed Integer, unlike minDuration and maxDuration, so it can be set to null; it starts at 0.
     */
    @ParamField(name = "rm")
    public Integer requestMode = 0;
    /**
     * adWidth and adHeight are boxed, so they stay null until assigned instead of defaulting to 0.
     */
    @ParamField(name = "aw")
    public Integer adWidth;
    @ParamField(name = "ah")
    public Integer adHeight;
    @ParamField(name = "aid")
    public String adId;
    /**
     * mnd: 最小时长要求
     */
    @ParamField(name = "mnd", encode = false)
    public int minDuration;

    /**
     * mxd: 最大时长要求
     */
    @ParamField(name = "mxd", encode = false)
    public int maxDuration;
    /**
     * Sent with encode set to false, like every field below it except testMode.
     */
    @ParamField(name = "pk", encode = false)
    public String packageKey;
    /**
     * ts: 时间戳
     */
    @ParamField(name = "ts", encode = false)
    public String timestamp;
    /**
     * sdkver: SDK版本号
     */
    @ParamField(name = "sdkver", encode = false)
    public String sdkVersion = "1.0.6";
    @ParamField(name = "lt", encode = false)
    public int loadType;
    /**
     * ver: 协议版本号
     */
    @ParamField(name = "ver", encode = false)
    public String version = "1.0";

    // 测试模式
    @ParamField(name = "test", encode = true)
    public String testMode;
}
