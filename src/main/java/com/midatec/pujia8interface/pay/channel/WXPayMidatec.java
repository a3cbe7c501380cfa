/*
 * WeChat Pay channel. The constructor sets the shared statics and registers an IWXAPI with the
 * appId, and doPurchase turns the decoded reply into a PayReq and sends it. The answer arrives
 * later through callback, reached via the static callbackActivity, so orderId and produceId are
 * kept on the instance between the two calls.
 */
package com.midatec.pujia8interface.pay.channel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.midatec.pujia8interface.Pujia8MainData;
import com.midatec.pujia8interface.pay.Pujia8PayMainActivity;
import com.midatec.pujia8interface.pay.Pujia8PayModel;
import com.midatec.pujia8interface.walle.WalleChannelReader;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayMidatec extends Pujia8PayChannel {

    public static WXPayMidatec callbackActivity;

    IWXAPI api;

    public WXPayMidatec(Pujia8PayMainActivity pujia8PayMain) {
        super(pujia8PayMain);
        appId = Pujia8MainData.data.wxid;
        channel = WalleChannelReader.getChannel(pujia8PayMain);
        paymethod = "wxpay";
        // Must follow the appId assignment above, since both calls read the static that was just
        // set.
        api = WXAPIFactory.createWXAPI(pujia8PayMain, appId);
        api.registerApp(appId);
    }

    public String orderId;
    public String produceId;

    @Override
    protected void doPurchase(final Pujia8PayModel.Pujia8PayModelBack back) {
        orderId = back.out_trade_no;
        produceId = back.produceid;
        final WXModel tmp = new Gson().fromJson(back.value, WXModel.class);
        // Gson yields null for an empty value, and a reply without appid cannot build a request;
        // both are reported as FAIL against the order id.
        if (tmp == null || tmp.appid == null) {
            outPutResultRE(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.FAIL, "midatec sever wrong ", back.produceid), orderId);
            return;
        }
        PayReq req = new PayReq();
        req.appId = tmp.appid;
        req.partnerId = tmp.partnerid;
        req.prepayId = tmp.prepayid;
        req.nonceStr = tmp.noncestr;
        req.timeStamp = tmp.timestamp;
        req.packageValue = tmp.pack;
        req.sign = tmp.sign;
        // The order id rides in extData and comes back with the SDK's response.
        req.extData = back.out_trade_no;
        // Only one pending payment is tracked, so a later doPurchase replaces this reference.
        callbackActivity = this;
        api.sendReq(req);
    }

    public void callback(BaseResp resp) {
        // errCode 0 is SUCCESS and -2 is CANCEL; anything else is FAIL with the SDK's errStr.
        if (resp.errCode == 0) {
            outPutResultRE(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.SUCCESS, "支付成功", produceId), orderId);
        } else if (resp.errCode == -2) {
            outPutResultRE(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.CANCEL, "支付取消", produceId), orderId);
        } else {
            outPutResultRE(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.FAIL, resp.errStr, produceId), orderId);
        }
    }

    /**
     * Field names are the reply's JSON keys, and pack reads the "package" key.
     */
    public class WXModel {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        @SerializedName("package")
        public String pack;
        public String sign;
    }


}
