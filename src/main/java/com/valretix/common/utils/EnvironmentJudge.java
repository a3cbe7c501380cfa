/*
 * Turns on debug output at run time when a marker file exists in the root of external storage:
 * both the shared ads config debug flag and LogUtil debugging are then enabled. A missing file
 * never clears the flags, and any exception is printed and ignored.
 */
package com.valretix.common.utils;

import android.os.Environment;

import com.valretix.ValretixAdsConfig;

import java.io.File;

/**
 * Environment Judge
 */
public class EnvironmentJudge {

    /**
     * Enables debug mode when the marker file exists on external storage
     */
    public static void environmentChange(){
        try {
            String filePathLocal = Environment.getExternalStorageDirectory().getPath() + "/mobgiaddebug.txt";
            File fileLocal = new File(filePathLocal);
            if (fileLocal.exists()) {
                ValretixAdsConfig.DEBUG_MODE = true;
                LogUtil.setDebug(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }



}
