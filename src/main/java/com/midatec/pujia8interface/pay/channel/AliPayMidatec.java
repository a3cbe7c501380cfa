/*
 * Alipay channel. The constructor points the shared static appId, channel and paymethod at Alipay
 * values before getPujia8Purchase reads them. doPurchase passes the decoded order string from the
 * purchase reply to PayTask.payV2 and maps its result map to a SUCCESS, CANCEL or FAIL outcome,
 * reported with the reply's out_trade_no.
 */
package com.midatec.pujia8interface.pay.channel;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.midatec.pujia8interface.Pujia8MainData;
import com.midatec.pujia8interface.pay.Pujia8PayMainActivity;
import com.midatec.pujia8interface.pay.Pujia8PayModel;
import com.midatec.pujia8interface.walle.WalleChannelReader;

import java.util.Map;

public class AliPayMidatec extends Pujia8PayChannel {

    public AliPayMidatec(Pujia8PayMainActivity pujia8PayMain) {
        super(pujia8PayMain);
        appId = Pujia8MainData.data.aliid;
        channel = WalleChannelReader.getChannel(pujia8PayMain);
        paymethod = "alipay";
    }

    @Override
    protected void doPurchase(final Pujia8PayModel.Pujia8PayModelBack response) {

        // payV2 blocks until the payment UI returns, so it gets a dedicated thread here.
        // outPutResultRE can be called from that thread because results reach the activity through
        // the channel's Handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(pujia8PayMain);
                Map<String, String> result = alipay.payV2(response.value, true);
                String memo;
                if (result.containsKey("memo")) {
                    memo = result.get("memo");
                } else {
                    memo = "没有信息";
                }
                String resultStatus;
                if (result.containsKey("resultStatus")) {
                    resultStatus = result.get("resultStatus");
                } else {
                    // A missing status becomes "0", which matches neither checked code and so ends
                    // as FAIL.
                    resultStatus = "0";
                }
                final String orderId = response.out_trade_no;
                // Only "9000" counts as SUCCESS, with a fixed message, and only "6001" as CANCEL;
                // every other status is FAIL carrying memo.
                if (TextUtils.equals(resultStatus, "9000")) {
                    outPutResultRE(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.SUCCESS, "支付成功", response.produceid), orderId);
                    return;
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    outPutResultRE(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.CANCEL, memo, response.produceid), orderId);
                    return;
                }
                outPutResultRE(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.FAIL, memo, response.produceid), orderId);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
