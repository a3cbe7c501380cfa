/*
 * Base for payment channels. getPujia8Purchase posts a "dopurchase" request built from two
 * sources: the static appId, channel and paymethod that a subclass constructor set, and the ids
 * onCreate stored in the activity. The reply is decoded on an AsyncTask thread and ends as BOUGHT,
 * as FAIL or in a call to the subclass's doPurchase. Subclasses report outcomes through
 * outPutResultRE, which records the charge against the order id, and every result then passes
 * through mHandler to the activity's callBackPurchase.
 */
package com.midatec.pujia8interface.pay.channel;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.midatec.pujia8interface.Pujia8MainData;
import com.midatec.pujia8interface.pay.Pujia8PayMainActivity;
import com.midatec.pujia8interface.pay.Pujia8PayModel;
import com.midatec.pujia8interface.pay.Pujia8Request;
import com.midatec.pujia8interface.tools.TaskUtils;

public abstract class Pujia8PayChannel {
    /**
     * Static, so every instance shares them and the most recently constructed channel decides what
     * the next request sends.
     */
    public static String appId;
    public static String channel;
    public static String paymethod;


    protected Pujia8PayMainActivity pujia8PayMain;

    public Pujia8PayChannel(Pujia8PayMainActivity pujia8PayMain) {
        this.pujia8PayMain = pujia8PayMain;
    }

    public void getPujia8Purchase(RequestQueue mRequestQueue, Pujia8PayModel.Pujia8Product product) {
        Pujia8PayModel pujiaTmp = new Pujia8PayModel();
        pujiaTmp.channeltag = "midatec";
        // The package comes from Pujia8MainData, not from any activity argument, and doubles as
        // bundle_id.
        pujiaTmp.packageNew = Pujia8MainData.data.pack;
        pujiaTmp.bundle_id = pujiaTmp.packageNew;
        pujiaTmp.deviceid = Pujia8PayMainActivity.deviceId;
        pujiaTmp.imei = Pujia8PayMainActivity.imei;
        pujiaTmp.state = "dopurchase";
        pujiaTmp.debug_sandbox = "false";
        pujiaTmp.appid = appId;
        pujiaTmp.channel = channel;
        pujiaTmp.paymethod = paymethod;
        pujiaTmp.subject = product.name;
        pujiaTmp.purchaseid = product.purchaseID;
        // The consumable and sandbox flags are sent as the strings "true"/"false".
        pujiaTmp.consumable = product.isConsumable ? "true" : "false";


        Log.i("midatec", "responsestart " + new Gson().toJson(pujiaTmp));

        Pujia8Request<Pujia8PayModel.Pujia8PayModelBack> pujia8Request = new Pujia8Request<>(
                Request.Method.POST,
                Pujia8PayMainActivity.PUJIA8HTTPSURL,
                Pujia8PayModel.Pujia8PayModelBack.class,
                null,
                pujiaTmp,
                responseSyncListener(pujiaTmp.purchaseid),
                errorListener(pujiaTmp.purchaseid)
        );
        mRequestQueue.add(pujia8Request);
    }

    private Response.Listener<Pujia8PayModel.Pujia8PayModelBack> responseSyncListener(final String purchaseid) {
        return new Response.Listener<Pujia8PayModel.Pujia8PayModelBack>() {
            @Override
            public void onResponse(final Pujia8PayModel.Pujia8PayModelBack response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        // Decoding must come before doPurchase, which reads value as the plain
                        // order payload.
                        response.doValue();
                        // Overwrites whatever the server sent, so every later result names the
                        // product id the game asked for.
                        response.produceid = purchaseid;
                        Log.i("midatec", "responseinfo " + new Gson().toJson(response));
                        if (response.success) {
                            // An already-purchased product is reported as BOUGHT without
                            // RecordPurchaseStart or a payment screen.
                            if (response.haspurchased.equalsIgnoreCase("true")) {
                                outPutResult(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.BOUGHT, "已经支付，重新帮您结算", purchaseid));
                            } else {
                                pujia8PayMain.RecordPurchaseStart(response);
                                doPurchase(response);
                            }
                        } else {
                            // A reply with success false, or one whose decoding failed in doValue,
                            // ends here with the errors text.
                            outPutResult(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.FAIL, response.errors, purchaseid));
                        }
                        return null;
                    }
                });
            }
        };
    }

    protected Response.ErrorListener errorListener(final String purchaseid) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also report FAIL, without onChargeFail, since no order
                // id exists yet.
                outPutResult(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.FAIL,
                        error.toString(), purchaseid));
            }
        };
    }

    protected abstract void doPurchase(final Pujia8PayModel.Pujia8PayModelBack response);

    /**
     * CANCEL and FAIL both go to onChargeFail, and only SUCCESS calls onChargeSuccess; the result
     * is then forwarded as usual.
     */
    protected void outPutResultRE(Pujia8PayModel.Pujia8PayModelOutput result, String orderId) {
        if (result.success == Pujia8PayModel.Pujia8PayModelOutput.State.SUCCESS) {
            pujia8PayMain.onChargeSuccess(orderId);
        } else {
            Pujia8PayMainActivity.onChargeFail(orderId, result.message);
        }
        outPutResult(result);
    }

    private static final int PUJIA8SUCCESS = 1;

    protected void outPutResult(Pujia8PayModel.Pujia8PayModelOutput result) {
        // Results may be produced on AsyncTask, payment or SDK threads; posting through mHandler
        // moves callBackPurchase, with its Toast and dialog work, onto the Handler's thread.
        Message msg = new Message();
        msg.what = PUJIA8SUCCESS;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so
     * channels must be created on a thread with a Looper, such as the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PUJIA8SUCCESS: {
                    Pujia8PayModel.Pujia8PayModelOutput payResult = (Pujia8PayModel.Pujia8PayModelOutput) msg.obj;
                    pujia8PayMain.callBackPurchase(payResult);
                    break;
                }
            }
        }
    };


}
