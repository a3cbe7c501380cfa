/*
 * Robolectric tests that drive MainActivity the way the game does and check what reaches
 * UnityPlayer and the ad server. setUp resets the SDK and UnityPlayer state and starts the ad
 * server before the activity is built, so every test starts fresh and the activity's requests
 * reach that server. states() and last() read the JSON messages recorded under
 * SendToAndroidBuyMessage. Loading and showing finish asynchronously, so the tests poll with
 * Wait.until.
 */
package com.midatec.pujia8interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServer;
import testsupport.Sdk;
import testsupport.Wait;

/** The ads the game asks MainActivity for, and what it hears back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The UnityPlayer method name that every ad message to the game is recorded under.
	 */
	private static final String BUY = "SendToAndroidBuyMessage";

	private AdServer adServer;
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		Sdk.reset();
		UnityPlayer.clear();
		adServer = AdServer.start();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		adServer.stop();
	}

	@Test
	public void videoAdSendsReadyThenDismissedToTheGame() {
		// Kingsoft alone: the weighted pick among the data file's five platforms may take Changxian,
		// whose videos are never rewarded (dismissed SKIPPED)
		adServer.answer("config-1.json", "{\"appKey\": \"demo_app_key\","
				+ "\"globalConfig\": {\"supportNetworkType\": 1, \"lifeCycle\": 1800000},"
				+ "\"appBlockIdList\": [{\"ourBlockId\": \"demo_video\", \"showLimit\": \"0\", \"rate\": 1}],"
				+ "\"thirdPartyAppInfo\": [{\"thirdPartyName\": \"Kingsoft\", \"thirdPartyAppkey\": \"ks_demo_app\"}],"
				+ "\"thirdBlockList\": [{\"blockId\": \"demo_video\", \"configs\": [{\"thirdPartyName\": \"Kingsoft\","
				+ " \"thirdBlockId\": \"ks_demo_video\", \"showNumber\": 0, \"rate\": 1}], \"prioritConfig\": []}]}");
		// Before any readyVideoAdReady call there is no video ad object, so the activity reports
		// not ready.
		assertFalse("no video ad object yet", game.readyVideoAdIsReady());
		game.readyVideoAdReady();
		game.readyVideoAdReady(); // the game readies its next ad: this object forwards to the first
		// Waits for the ad object's own readiness and also for a Ready message to reach the game.
		Wait.until(() -> game.readyVideoAdIsReady() && states().contains("Ready"));

		assertTrue(game.readyVideoAdShow(true));
		Wait.until(() -> states().contains("Dismissed"));
		JsonObject dismissed = last("Dismissed");
		assertEquals("demo_video", dismissed.get("blockId").getAsString());
		// The outcome of the dismissal travels in the errors field, which here is COMPLETED.
		assertEquals("COMPLETED", dismissed.get("errors").getAsString());
		assertTrue(states().indexOf("Present") < states().indexOf("Dismissed"));
	}

	@Test
	public void interstitialIsShownOnlyWhenAskedAndReady() {
		assertFalse("the first call only creates the ad", game.intersAdIsReady());
		assertFalse("nothing to show yet", game.intersAdShow(true));
		// The ad created by the calls above loads asynchronously, so the test polls for readiness.
		Wait.until(game::intersAdIsReady);

		// With false the ad is not shown even though it is ready; only true shows it.
		assertFalse(game.intersAdShow(false));
		assertTrue(game.intersAdShow(true));
		// The show is confirmed by a report with event type 05 and ad type 2 reaching the server.
		Wait.until(() -> adServer.reports().stream()
				.anyMatch(r -> r.contains("\"eventType\":\"05\"") && r.contains("\"adType\":2")));
	}

	@Test
	public void aSecondIntersAdReadyStillGivesAnInterstitialThatShows() {
		game.intersAdReady();
		game.intersAdReady();
		Wait.until(game::intersAdIsReady);
		assertTrue(game.intersAdShow(true));
	}

	@Test
	public void recommendedGamesPanelOpensAndItsButtonClosesIt() {
		ViewGroup content = game.findViewById(android.R.id.content);
		// The panel is the first child of the content view and starts hidden.
		LinearLayout panel = (LinearLayout) content.getChildAt(0);
		assertEquals(View.GONE, panel.getVisibility());
		game.prads(true);
		// Runs the work queued on the main thread so that the change made by prads is applied
		// before visibility is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, panel.getVisibility());
		((Button) panel.getChildAt(2)).performClick();
		// Clicking the panel's third child, a Button, hides the panel at once, without idling the
		// looper.
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** The states of the ad messages sent to the game so far, in order. */
	private static List<String> states() {
		// Parses each message in the order it was sent and keeps its state field; a message
		// without a state field throws.
		return UnityPlayer.messages(BUY).stream()
				.map(m -> JsonParser.parseString(m).getAsJsonObject().get("state").getAsString())
				.collect(java.util.stream.Collectors.toList());
	}

	private static JsonObject last(String state) {
		List<String> sent = UnityPlayer.messages(BUY);
		// Walks back from the newest message, so the latest match wins; when nothing matches, the
		// AssertionError lists every message sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			JsonObject m = JsonParser.parseString(sent.get(i)).getAsJsonObject();
			if (state.equals(m.get("state").getAsString())) {
				return m;
			}
		}
		throw new AssertionError("no " + state + " message in " + sent);
	}
}
