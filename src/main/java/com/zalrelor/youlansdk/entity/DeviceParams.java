/*
 * Holds the device and app values for a device-level request, each mapped to a parameter name by
 * ParamField. The ts and sdkver fields set no encode flag, so they use ParamField's default.
 * timestamp is a boxed Long, unlike the String timestamp in AdRequest.
 */
package com.zalrelor.youlansdk.entity;

import com.zalrelor.youlansdk.utils.param.ParamField;

public class DeviceParams {

    @ParamField(name = "appid", encode = true)
    public String appId;
    @ParamField(name = "bn", encode = true)
    public String bundleName;
    @ParamField(name = "mn", encode = true)
    public String model;
    @ParamField(name = "os", encode = true)
    public String os;
    @ParamField(name = "rs", encode = true)
    public String resolution;
    @ParamField(name = "mac", encode = true)
    public String macAddress;
    @ParamField(name = "imei", encode = true)
    public String imei;
    /**
     * Named anid on the wire; it is filled from outside this class.
     */
    @ParamField(name = "anid", encode = true)
    public String anid;
    @ParamField(name = "ts")
    public Long timestamp;
    @ParamField(name = "ua", encode = true)
    public String userAgent;
    // sdk版本号
    @ParamField(name = "sdkver")
    public String sdkVersion;
    @ParamField(name = "test", encode = true)
    public String testMode;
}
