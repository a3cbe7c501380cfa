package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Stand-in for WeChat opensdk's API object. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Hands a response that WeChat sent to the app (in the Intent) to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
