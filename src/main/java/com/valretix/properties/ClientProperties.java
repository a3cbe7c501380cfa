/*
 * Holds process-wide client state in static fields: the application context, the app key, a
 * landing timestamp and a session id derived from them, plus shared synchronized collections. Call
 * setApplicationContext and setLandingTime before setSessionId, because the id hashes the device
 * UUID taken from the context together with the current landing time. onDestory then resets the
 * per-session values.
 */
package com.valretix.properties;

import android.content.Context;

import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 客户端状态常量
 */
public class ClientProperties {
    private static Context sApplicationContext;
    private static String sAppKey;
    private static long sLandingTime = 0;
    /**
     * Stays empty until setSessionId runs, and becomes empty again after onDestory.
     */
    private static String sSessionId = "";
    public static long sDraftTime = 0;
    
    /**
     * 格式化日期
     */
    public static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 E kk点mm分ss秒",Locale.getDefault());
    
    public static Map<String , Object> sdkMap = Collections.synchronizedMap(new HashMap<String, Object>());

    public static List<String> nativeName = Collections.synchronizedList(new ArrayList<String>());
    
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setApplicationContext(Context sApplicationContext) {
        ClientProperties.sApplicationContext = sApplicationContext;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        ClientProperties.sAppKey = appKey;
    }

    public static String getSessionId() {
        return sSessionId;
    }

    /**
     * Hashes the UUID string with the landing time appended. With a landing time of 0 (never set,
     * or reset by onDestory) the id depends on the UUID alone.
     */
    public static void setSessionId() {
        ClientProperties.sSessionId = StringUtil.md5(ContextUtil.getUUID(sApplicationContext)
                + sLandingTime);
    }

    public static long getLandingTime() {
        return sLandingTime;
    }

    public static void setLandingTime() {
        ClientProperties.sLandingTime = System.currentTimeMillis();
    }
    
    /**
     * Clears the session fields and both collections but keeps the application context and app
     * key, so a new session only needs setLandingTime and then setSessionId.
     */
    public static void onDestory (){
        sLandingTime = 0;
        sSessionId = "";
        sDraftTime = 0;
        sdkMap.clear();
        nativeName.clear();
    }
}
