/*
 * Logs the three stages of a purchase under one tag. The start record takes the order number,
 * product, price and payment method from the gateway's reply; success and failure carry only the
 * order id. onChargeFail is static and needs no instance, the other two do.
 */
package com.midatec.pujia8interface.statistics;

import android.app.Activity;
import android.util.Log;

import com.midatec.pujia8interface.pay.Pujia8PayModel;

/**
 * Purchase statistics (order started, paid, failed). The records go to the log only; no outside
 * statistics service is called.
 */
public class TAPDBActivity extends Activity {
	private static final String TAG = "midatec_TAPDB";

	public void RecordPurchaseStart(Pujia8PayModel.Pujia8PayModelBack order) {
		Log.i(TAG, "charge request order=" + order.out_trade_no + " product=" + order.produceid
				+ " price=" + order.price + " payment=" + order.paymethod);
	}

	public void onChargeSuccess(String orderId) {
		Log.i(TAG, "charge success order=" + orderId);
	}

	public static void onChargeFail(String orderId, String reason) {
		Log.i(TAG, "charge fail order=" + orderId + " reason=" + reason);
	}
}
