/*
 * Drives MainActivity under Robolectric the way a Unity game would. Each feature is started by one
 * call: interstitial, video, banner, recommend panel, price and restore tables, and two purchases.
 * After each call, settle runs the main looper until a condition holds or a timeout passes; the
 * condition reads the activity or the messages UnityPlayer recorded. The ad server and pay gateway
 * start before the activity and stop in finally, so a step that throws still shuts them down.
 * tapPayWay depends on doPurchase having opened the pay-way dialog. The WeChat purchase only
 * reports back once its started intent is built into WXPayEntryActivity.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midatec.pujia8interface.MainActivity;
import com.midatec.pujia8interface.R;
import com.midatec.pujia8interface.wxapi.WXPayEntryActivity;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServer;
import standin.PayGateway;

/**
 * Plays Unity's part for the plug-in: starts MainActivity (with the ad server and pay gateway
 * stand-ins running), calls the game's methods in the order a game would, and lets the main looper
 * run between calls. UnityPlayer (the stand-in) prints every message sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Unity message name under which payment results and the video dismissal arrive; the video
	 * wait and both purchase waits count or search entries under it.
	 */
	private static final String PAY = "SendToAndroidBuyMessage";

	@Test
	public void run() throws Exception {
		AdServer adServer = AdServer.start();
		PayGateway gateway = PayGateway.start();
		try {
			MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

			game.intersAdReady();
			// settle returns as soon as the ad reports ready, or after 5000 ms; neither outcome
			// fails the run, the result is only printed.
			settle(game::intersAdIsReady);
			print("intersAdIsReady()", game.intersAdIsReady());
			print("intersAdShow(true)", game.intersAdShow(true));
			// A supplier that is never true turns settle into a plain 500 ms of looper runs,
			// giving the ad's show callbacks time to arrive.
			settle(() -> false, 500);

			game.readyVideoAdReady();
			settle(game::readyVideoAdIsReady);
			print("readyVideoAdIsReady()", game.readyVideoAdIsReady());
			print("readyVideoAdShow(true)", game.readyVideoAdShow(true));
			// The video counts as finished once a pay message containing "Dismissed" has been
			// recorded.
			settle(() -> UnityPlayer.messages(PAY).toString().contains("Dismissed"));

			game.bannerReady();
			String banner = null;
			for (int i = 0; i < 5 && banner == null; i++) { // asking again too soon restarts the load
				// Every round waits the full 1000 ms before asking, so the banner is asked for at
				// most five times over about five seconds.
				settle(() -> false, 1000);
				banner = game.bannerData();
				print("bannerData()", banner);
			}
			if (banner != null) { // a game shows, clicks and closes only a banner it has
				game.bannerShow();
				print("bannerClick()", game.bannerClick());
				game.bannerClose();
				settle(() -> false, 300);
			}

			game.prads(true);
			settle(() -> false, 100);
			ViewGroup content = game.findViewById(android.R.id.content);
			// Assumes the panel shown by prads is the first child of the content view.
			print("prads(true): the 游戏推荐 panel visible", content.getChildAt(0).getVisibility() == View.VISIBLE);

			game.getPriceTable("com.midatec.demo");
			// Waits up to 5000 ms for at least one price message; the restore wait below works the
			// same way.
			settle(() -> UnityPlayer.messages("SendToAndroidPriceMessage").size() > 0);
			game.getStoneTable("com.midatec.demo");
			settle(() -> UnityPlayer.messages("SendToAndroidReStoreMessage").size() > 0);

			String product = "{\"purchaseID\":\"demo_gems_60\",\"isConsumable\":true,\"name\":\"60 宝石\"}";
			// Counts the pay messages sent so far, so the wait after the Alipay tap looks for
			// exactly one more: with 3 already recorded it waits for 4.
			int sent = UnityPlayer.messages(PAY).size();
			System.out.println("doPurchase(" + product + "), then the player taps 支付宝 (selectWay \"alipay\")");
			game.doPurchase(product);
			tapPayWay(0);
			int afterAli = sent + 1;
			settle(() -> UnityPlayer.messages(PAY).size() >= afterAli);

			System.out.println("doPurchase(" + product + "), then the player taps 微信 (selectWay \"wxpay\")");
			game.doPurchase(product);
			tapPayWay(1);
			// The WeChat path answers through a started activity instead of a message; peek leaves
			// the intent queued so the next line can take it.
			settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (fromWeChat != null) {
				System.out.println("WeChat answers through " + fromWeChat.getComponent().getClassName());
				// Building and setting up the activity runs its onCreate, which hands the result
				// to the pay channel and so produces the next pay message.
				Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();
			}
			int afterWx = afterAli + 1;
			settle(() -> UnityPlayer.messages(PAY).size() >= afterWx);
			System.out.println("pay gateway requests: " + gateway.requests().size());
		} finally {
			gateway.stop();
			adServer.stop();
		}
	}

	/** The player taps a row of the pay-way dialog (0 Alipay, 1 WeChat). */
	private static void tapPayWay(int row) {
		// Idling first lets the dialog opened by doPurchase be created before it is looked up.
		ShadowLooper.idleMainLooper();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.midatec_payselected_listview);
		// The row view is built straight from the adapter and clicked on its own, so only a click
		// listener set on that view reacts; a ListView item listener is not called this way.
		View view = list.getAdapter().getView(row, null, list);
		view.performClick();
	}

	private static void print(String call, Object result) {
		System.out.println(call + " = " + result);
	}

	private static void settle(BooleanSupplier done) {
		settle(done, 5000);
	}

	/** Runs the main looper until done holds or the time is over. */
	private static void settle(BooleanSupplier done, long millis) {
		// The body runs at least once even with millis 0, and a condition that is already true
		// returns after a single looper pass.
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				// The 10 ms pause lets background threads, such as the servers and SDK tasks, make
				// progress between looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, exactly as a timeout would.
				return;
			}
		} while (System.currentTimeMillis() < end);
	}
}
