/*
 * Robolectric tests of MainActivity's purchase bridge, covering the price table, the restore list
 * and Alipay and WeChat purchases, all answered by a local PayGateway and read back from the JSON
 * that MainActivity sends to UnityPlayer. setUp clears recorded Unity messages and starts the
 * gateway before the activity is built, and tearDown stops it. A purchase runs in a fixed order:
 * doPurchase opens the pay-way dialog, tapPayWay picks a row, and buyResult waits for the buy
 * message at a given index. Payments come back cancelled unless PayTask.nextAnswerPaid or
 * WXAPIFactory.nextAnswerPaid first makes the next answer a paid one.
 */
package com.midatec.pujia8interface.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midatec.pujia8interface.MainActivity;
import com.midatec.pujia8interface.Pujia8MainData;
import com.midatec.pujia8interface.R;
import com.midatec.pujia8interface.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.PayGateway;
import testsupport.Wait;

/** Purchases, price table and restore list, as the game asks MainActivity for them. */
@RunWith(RobolectricTestRunner.class)
public class Pujia8PayMainActivityTest {
	/**
	 * Purchase results build up under this method, one per purchase, so buyResult reads them by
	 * index within a test.
	 */
	private static final String BUY = "SendToAndroidBuyMessage";
	/**
	 * A consumable product as the game passes it to doPurchase.
	 */
	private static final String GEMS = "{\"purchaseID\":\"demo_gems_60\",\"isConsumable\":true,\"name\":\"60 宝石\"}";

	private PayGateway gateway;
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		UnityPlayer.clear();
		gateway = PayGateway.start();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void priceTableAndRestoreListReachTheGameAsKeyValueLists() {
		game.getPriceTable("com.midatec.demo");
		JsonObject price = message("SendToAndroidPriceMessage");
		assertTrue(price.get("success").getAsBoolean());
		assertEquals("dorequestprice", price.get("pujiatype").getAsString());
		Map<String, String> prices = keyValues(price);
		assertEquals("6.00", prices.get("demo_gems_60"));
		assertEquals("12.00", prices.get("demo_noads"));
		// A duplicate key would collapse in the map, so this size check also means there are four
		// distinct product ids.
		assertEquals(4, prices.size());

		game.getStoneTable("com.midatec.demo");
		JsonObject restore = message("SendToAndroidReStoreMessage");
		assertTrue(restore.get("success").getAsBoolean());
		assertEquals("dorequestnonconsumable", restore.get("pujiatype").getAsString());
		// The restore list holds only the owned non-consumable, mapped to its order id; the
		// insertion order of the map makes the toString comparison exact.
		assertEquals("{demo_noads=PG20240301120000001}", keyValues(restore).toString());

		// onCreate set the ids the gateway gets: no telephony id here, so the made-up one
		JsonObject asked = JsonParser.parseString(gateway.requests().get(0)).getAsJsonObject();
		// Request 0 is the price-table call, the first one the gateway saw in this test, and its
		// imei is sent as the string null.
		assertEquals("null", asked.get("imei").getAsString());
		assertEquals(PayUtils.getFakeDeviceCRC(), asked.get("deviceid").getAsString());
		assertEquals("com.midatec.demo", asked.get("package").getAsString());
	}

	@Test
	public void alipayPurchaseIsCancelledUnlessTheTestPaysIt() {
		game.doPurchase(GEMS);
		// Row 0 is Alipay, and with no paid answer set PayTask cancels.
		tapPayWay(0);
		JsonObject result = buyResult(0);
		assertEquals("CANCEL", result.get("success").getAsString());
		assertEquals("demo_gems_60", result.get("produceid").getAsString());
		// Before paying, the order request sent to the gateway carries state, method, app id,
		// subject and consumable, all as strings.
		JsonObject order = lastRequest();
		assertEquals("dopurchase", order.get("state").getAsString());
		assertEquals("alipay", order.get("paymethod").getAsString());
		assertEquals(Pujia8MainData.data.aliid, order.get("appid").getAsString());
		assertEquals("60 宝石", order.get("subject").getAsString());
		assertEquals("true", order.get("consumable").getAsString());

		// Makes the next Alipay answer a paid one.
		PayTask.nextAnswerPaid();
		game.doPurchase(GEMS);
		tapPayWay(0);
		// Index 1, because the cancelled result of the first purchase stays at index 0.
		result = buyResult(1);
		assertEquals("SUCCESS", result.get("success").getAsString());
		assertEquals("demo_gems_60", result.get("produceid").getAsString());
	}

	@Test
	public void wxpayPurchaseIsAnsweredThroughTheWeChatResultActivity() {
		game.doPurchase(GEMS);
		// Row 1 is WeChat, whose result comes back through WXPayEntryActivity, started by an
		// Intent.
		tapPayWay(1);
		WXPayEntryActivity entry = weChatAnswers();
		// The entry activity is already finishing once setup has completed.
		assertTrue(entry.isFinishing());
		JsonObject result = buyResult(0);
		assertEquals("CANCEL", result.get("success").getAsString());
		assertEquals("demo_gems_60", result.get("produceid").getAsString());
		assertEquals("wxpay", lastRequest().get("paymethod").getAsString());
		// The WeChat order uses wxid from Pujia8MainData as its app id, while Alipay uses aliid.
		assertEquals(Pujia8MainData.data.wxid, lastRequest().get("appid").getAsString());

		// Makes the next WeChat answer a paid one.
		WXAPIFactory.nextAnswerPaid();
		game.doPurchase(GEMS);
		tapPayWay(1);
		// Only starting the entry activity matters here, since that is what delivers the result;
		// the returned activity is not needed.
		weChatAnswers();
		assertEquals("SUCCESS", buyResult(1).get("success").getAsString());
	}

	@Test
	public void gatewayDownGivesErrorMessages() {
		// With the gateway stopped, every following request fails to connect.
		gateway.stop();
		game.getPriceTable("com.midatec.demo");
		JsonObject price = message("SendToAndroidPriceMessage");
		assertFalse(price.get("success").getAsBoolean());
		assertEquals("dorequestprice", price.get("pujiatype").getAsString());
		// The assertion message shows the actual errors text when it lacks NoConnectionError.
		assertTrue(price.get("errors").getAsString(), price.get("errors").getAsString().contains("NoConnectionError"));

		game.getStoneTable("com.midatec.demo");
		JsonObject restore = message("SendToAndroidReStoreMessage");
		assertFalse(restore.get("success").getAsBoolean());
		assertEquals("dorequestnonconsumable", restore.get("pujiatype").getAsString());

		// A failed order request ends the purchase as FAIL, with the connection error in message
		// and the product id kept.
		game.doPurchase(GEMS);
		tapPayWay(0);
		JsonObject result = buyResult(0);
		assertEquals("FAIL", result.get("success").getAsString());
		assertTrue(result.get("message").getAsString().contains("NoConnectionError"));
		assertEquals("demo_gems_60", result.get("produceid").getAsString());
	}

	@Test
	public void gatewayRefusalOfThePackageReachesTheGame() {
		// the gateway's refusal carries no value to decode
		game.getPriceTable("com.midatec.unknown");
		// The refusal text is passed to the game unchanged as errors.
		JsonObject price = message("SendToAndroidPriceMessage");
		assertFalse(price.get("success").getAsBoolean());
		assertEquals("unknown package", price.get("errors").getAsString());

		game.getStoneTable("com.midatec.unknown");
		JsonObject restore = message("SendToAndroidReStoreMessage");
		assertFalse(restore.get("success").getAsBoolean());
		assertEquals("unknown package", restore.get("errors").getAsString());
	}

	@Test
	public void gatewayRefusalAndBoughtItemEndWithoutPayment() {
		// the gateway answers success false for a product it does not sell
		game.doPurchase("{\"purchaseID\":\"demo_unknown\",\"isConsumable\":true,\"name\":\"?\"}");
		tapPayWay(0);
		JsonObject refused = buyResult(0);
		assertEquals("FAIL", refused.get("success").getAsString());
		// The gateway's refusal text becomes the message, and the result is FAIL rather than
		// CANCEL.
		assertEquals("unknown purchaseid demo_unknown", refused.get("message").getAsString());

		// a non-consumable this player already owns is not charged again
		PayTask.nextAnswerPaid();
		// isConsumable false makes this a non-consumable purchase.
		game.doPurchase("{\"purchaseID\":\"demo_noads\",\"isConsumable\":false,\"name\":\"去广告\"}");
		tapPayWay(0);
		// Index 1 follows the refused order's FAIL at index 0.
		JsonObject bought = buyResult(1);
		assertEquals("BOUGHT", bought.get("success").getAsString());
		assertEquals("demo_noads", bought.get("produceid").getAsString());

		// so the paid answer set above is still unused: the next real order takes it
		game.doPurchase(GEMS);
		tapPayWay(0);
		// Index 2 is the third buy message in this test, and it is paid.
		assertEquals("SUCCESS", buyResult(2).get("success").getAsString());
	}

	@Test
	public void unknownPayWayAsksNoOrderAndSendsNothing() {
		game.doPurchase(GEMS);
		// Kept so its state can be checked after selectWay has closed it.
		Dialog payWays = ShadowDialog.getLatestDialog();
		// selectWay is called directly with a way that no row offers; only the product's
		// purchaseID is filled in.
		Pujia8PayModel.Pujia8Product product = new Pujia8PayModel.Pujia8Product();
		product.purchaseID = "demo_gems_60";
		game.selectWay("paypal", product);
		// Lets the queued UI work run, so the dialogs have been dismissed before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(payWays.isShowing());
		// The latest dialog is now the one shown after the pick, not the pay-way dialog held
		// above.
		assertFalse("the waiting dialog is closed", ShadowDialog.getLatestDialog().isShowing());
		assertTrue(gateway.requests().isEmpty());
		assertTrue(UnityPlayer.messages(BUY).isEmpty());
	}

	@Test
	public void cancellingThePayWayDialogSendsCancel() {
		game.doPurchase(GEMS);
		// Cancelling the pay-way dialog sends CANCEL with its own message, and no order request is
		// made.
		ShadowDialog.getLatestDialog().cancel();
		JsonObject result = buyResult(0);
		assertEquals("CANCEL", result.get("success").getAsString());
		assertEquals("在选择界面取消", result.get("message").getAsString());
		assertTrue(gateway.requests().isEmpty());
	}

	/** The player taps a row of the pay-way dialog (0 Alipay, 1 WeChat). */
	private static void tapPayWay(int row) {
		// Reads the list from the latest dialog, so this must follow a doPurchase that has opened
		// it.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.midatec_payselected_listview);
		// performClick on a row view built from the adapter fires only a click listener set on
		// that view, not the ListView's item listener.
		list.getAdapter().getView(row, null, list).performClick();
	}

	/** Waits for WeChat's answer (an Intent for the app's result Activity) and lets Android start it. */
	private static WXPayEntryActivity weChatAnswers() {
		// WeChat answers asynchronously, so this polls until the application has a started
		// Activity queued.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the Intent off the queue, so each call consumes one answer.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the Intent; building the activity with it and running setup is
		// what makes it handle the result.
		ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent);
		return controller.setup().get();
	}

	private static JsonObject buyResult(int index) {
		// Waits until a message exists at this index, then parses that one; earlier results keep
		// their indexes.
		Wait.until(() -> UnityPlayer.messages(BUY).size() > index);
		return JsonParser.parseString(UnityPlayer.messages(BUY).get(index)).getAsJsonObject();
	}

	private static JsonObject message(String method) {
		// Waits for the first message, then requires exactly one, so a second send already
		// recorded fails the test.
		Wait.until(() -> !UnityPlayer.messages(method).isEmpty());
		List<String> sent = UnityPlayer.messages(method);
		assertEquals(1, sent.size());
		return JsonParser.parseString(sent.get(0)).getAsJsonObject();
	}

	/**
	 * The most recent gateway request; throws when the gateway has received none.
	 */
	private JsonObject lastRequest() {
		List<String> asked = gateway.requests();
		return JsonParser.parseString(asked.get(asked.size() - 1)).getAsJsonObject();
	}

	/** The message's value: a JSON list of {"key","value"}. */
	private static Map<String, String> keyValues(JsonObject message) {
		// LinkedHashMap keeps the order of the list, which the toString check depends on; a
		// repeated key keeps its last value.
		Map<String, String> map = new LinkedHashMap<>();
		// value is a string that itself holds JSON, so it is parsed a second time.
		for (JsonElement e : JsonParser.parseString(message.get("value").getAsString()).getAsJsonArray()) {
			map.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("value").getAsString());
		}
		return map;
	}
}
