package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

/**
 * Stand-in for the Mobvista ad SDK's factory: one SDK object per process.
 */
public class MobVistaSDKFactory {

    private static MobVistaSDK sSdk;

    public static synchronized MobVistaSDK getMobVistaSDK() {
        if (sSdk == null) {
            sSdk = new MobVistaSDK();
        }
        return sSdk;
    }
}
