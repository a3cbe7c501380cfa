package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for WeChat opensdk (the API factory, and in it the part WeChat itself plays). A pay
 * request is answered as WeChat does: by starting the app's "<package>.wxapi.WXPayEntryActivity"
 * with the response, which the Activity reads with handleIntent. A billing service, so the answer
 * is never paid here: errCode -2 (the user left it unpaid). Only a test's own call to
 * {@link #nextAnswerPaid()} makes the next answer errCode 0 (paid).
 */
public class WXAPIFactory {
	private static final String TAG = "WXAPIStandIn";
	private static final String EXTRA_ERR_CODE = "standin_wx_errcode";
	private static final String EXTRA_ERR_STR = "standin_wx_errstr";
	private static final AtomicBoolean nextPaid = new AtomicBoolean(false);

	/** For tests: the next pay request is answered paid. */
	public static void nextAnswerPaid() {
		nextPaid.set(true);
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context.getApplicationContext(), appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private final String appId;
		private boolean registered;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			registered = !TextUtils.isEmpty(id) && id.equals(appId);
			return registered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || !(req instanceof PayReq)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			if (!appId.equals(pay.appId) || TextUtils.isEmpty(pay.prepayId) || TextUtils.isEmpty(pay.sign)) {
				Log.w(TAG, "pay request rejected: appId " + pay.appId + ", prepayId " + pay.prepayId);
				return false;
			}
			boolean paid = nextPaid.getAndSet(false);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
			intent.putExtra(EXTRA_ERR_STR, paid ? "" : "用户取消");
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
