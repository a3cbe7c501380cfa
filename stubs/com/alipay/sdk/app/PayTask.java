package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for Alipay's checkout (PayTask.payV2). A billing service, so no order is ever paid here:
 * the checkout answers "6001" (the user left it unpaid). Only a test's own call to
 * {@link #nextAnswerPaid()} makes the next checkout answer "9000" (paid).
 */
public class PayTask {
	private static final AtomicBoolean nextPaid = new AtomicBoolean(false);

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** For tests: the next payV2 call answers paid. */
	public static void nextAnswerPaid() {
		nextPaid.set(true);
	}

	/** Blocks until the checkout ends; call it off the main thread. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		// Unlike Alipay's PayTask, this stub opens no checkout, sends the order nowhere, ignores
		// showLoading and answers at once.
		Map<String, String> result = new HashMap<>();
		if (activity == null || TextUtils.isEmpty(orderInfo)) {
			result.put("resultStatus", "4000");
			result.put("memo", "订单参数错误");
		} else if (nextPaid.getAndSet(false)) {
			result.put("resultStatus", "9000");
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "用户中途取消");
		}
		result.put("result", "");
		return result;
	}
}
