/*
 * Receives WeChat's result intent, lets the WeChat SDK decode it and call onResp, hands the
 * response to the callback registered on WXPayMidatec, and finishes. The API object is created in
 * onCreate with the app id from Pujia8MainData; onNewIntent reuses it for later intents.
 */
package com.midatec.pujia8interface.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.midatec.pujia8interface.Pujia8MainData;
import com.midatec.pujia8interface.pay.channel.WXPayMidatec;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this Activity with the pay result; it hands the result to the pay channel that
 * sent the order and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Pujia8MainData.data.wxid);
        // false means the SDK could not decode the intent; the activity then closes without any
        // callback.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent just handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("midatec", "wxpay result " + resp.errCode + " " + resp.errStr);
        // With no callback registered the result is only logged; the activity closes either way.
        if (WXPayMidatec.callbackActivity != null) {
            WXPayMidatec.callbackActivity.callback(resp);
        }
        finish();
    }
}
