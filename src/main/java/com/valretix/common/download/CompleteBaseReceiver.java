/*
 * Abstract broadcast receiver base that forces every subclass to supply its own onReceive
 * handling.
 */
package com.valretix.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CompleteBaseReceiver extends BroadcastReceiver {

    @Override
    public abstract void onReceive(Context context, Intent intent);

}
