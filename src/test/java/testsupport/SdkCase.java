/*
 * JUnit base class whose @Before and @After bracket every test; subclasses read the protected
 * server and activity fields, which are replaced before each test.
 */
package testsupport;

import android.app.Activity;

import com.valretix.ValretixAds;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.AdServer;

/**
 * A test of the ad SDK: each test starts from a reset SDK, a running ad server stand-in and an
 * activity, with the SDK initialised for demo_app_key; the server stops after the test.
 */
public abstract class SdkCase {

    protected AdServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        Sdk.reset();
        server = AdServer.start();
        // setup() takes the activity through create, start and resume, so init is handed a
        // running, visible activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixAds.init(activity, "demo_app_key");
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
