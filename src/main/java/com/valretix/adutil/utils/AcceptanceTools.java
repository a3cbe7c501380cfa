/*
 * Collects text from any thread into one growing, shared log and shows a snapshot of it in a
 * scrollable dialog. setInterfaceInfo and getInterfaceInfo lock the same instance, so appends and
 * reads never interleave. open can be called from any thread because it moves the dialog work onto
 * the activity's UI thread.
 */
package com.valretix.adutil.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The acceptance log of test mode (ValretixAdsConfig.DEV_MODE): the ad classes add their calls,
 * and open shows them in a dialog.
 */
public class AcceptanceTools {

    private static AcceptanceTools sInstance;
    /**
     * Nothing ever clears this, so the log keeps every line added since the instance was created.
     */
    private final StringBuilder mInfo = new StringBuilder();

    public static synchronized AcceptanceTools getInstance() {
        if (sInstance == null) {
            sInstance = new AcceptanceTools();
        }
        return sInstance;
    }

    public synchronized void setInterfaceInfo(String line) {
        // Appends the text exactly as given, with no separator, so callers must add their own line
        // breaks.
        mInfo.append(line);
    }

    public synchronized String getInterfaceInfo() {
        return mInfo.toString();
    }

    public void open(final Activity activity) {
        // A null or finishing activity gets no dialog and the call returns at once.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(activity);
                // The text is read when the runnable runs, so lines added between open and that
                // moment are still shown.
                textView.setText(getInterfaceInfo());
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(textView);
                new AlertDialog.Builder(activity).setTitle("ValretixAds").setView(scrollView)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
