/*
 * Runs the purchase flow and two catalogue queries for the game side. doPurchase shows a
 * PaySelectedDialog, and the dialog calls selectWay. selectWay hands the product to an
 * AliPayMidatec or WXPayMidatec channel, which posts to PUJIA8HTTPSURL through mRequestQueue and
 * later reports back through callBackPurchase, the single place where a purchase outcome is shown
 * and forwarded to PayMessageUnity. getPriceTable and getStoneTable post to the same URL with a
 * different state string and forward the decoded JSON to PayMessageUnity. onCreate must run first,
 * since it fills the static ids and the queue that every request uses.
 */
package com.midatec.pujia8interface.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.midatec.pujia8interface.pay.channel.AliPayMidatec;
import com.midatec.pujia8interface.pay.channel.WXPayMidatec;
import com.midatec.pujia8interface.statistics.TAPDBActivity;
import com.midatec.pujia8interface.tools.TaskUtils;

public class Pujia8PayMainActivity extends TAPDBActivity {
    public static final String PUJIA8HTTPSURL = "https://wwww.paygate.example/payment/unifiedpay/";

    PaySelectedDialog paySelectedDialog;
    ProgressDialog waitingDialog;

    RequestQueue mRequestQueue;

    /**
     * Static so the channel classes can read the ids without a reference to the activity; they
     * hold whatever the last onCreate computed.
     */
    public static String imei;
    public static String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the ids sent to the gateway: the device id, or a stable made-up one when it cannot be read
        imei = PayUtils.getDeviceId(this);
        // Only the literal text "null" triggers the substitute, and imei keeps that text, so
        // requests then carry imei "null" and the substitute in deviceid.
        deviceId = imei.equals("null") ? PayUtils.getFakeDeviceCRC() : imei;

        mRequestQueue = Volley.newRequestQueue(this);
    }

    public void doPurchase(String product) {
        // The JSON keys must match Pujia8Product's fields (purchaseID, isConsumable, name); the
        // parsed object travels through the dialog back into selectWay.
        Pujia8PayModel.Pujia8Product tmpProduct = new Gson().fromJson(product, Pujia8PayModel.Pujia8Product.class);
        paySelectedDialog = new PaySelectedDialog(this);
        paySelectedDialog.show();
        paySelectedDialog.setPurchase(this, tmpProduct);
        paySelectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // tellCancel stays true unless selectWay cleared it, so closing the dialog any
                // other way reports a CANCEL result with an empty product id.
                if (paySelectedDialog.tellCancel) {
                    callBackPurchase(new Pujia8PayModel.Pujia8PayModelOutput(Pujia8PayModel.Pujia8PayModelOutput.State.CANCEL, "在选择界面取消", ""));
                }
            }
        });
    }

    public void selectWay(String paymethod, Pujia8PayModel.Pujia8Product pujia8Product) {
        // Cleared before dismiss() because dismissing fires the listener set in doPurchase; in the
        // other order a chosen payment would also be reported as cancelled.
        paySelectedDialog.tellCancel = false;
        if (paySelectedDialog != null) {
            paySelectedDialog.dismiss();
        }
        waitingDialog = new ProgressDialog(Pujia8PayMainActivity.this);
        waitingDialog.setTitle("请稍候");
        waitingDialog.setMessage("等待中...");
        waitingDialog.setIndeterminate(true);
        // Not cancelable, so it stays up until callBackPurchase dismisses it when the channel
        // reports a result.
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        if (paymethod.equalsIgnoreCase("alipay")) {
            new AliPayMidatec(Pujia8PayMainActivity.this).getPujia8Purchase(mRequestQueue, pujia8Product);
        } else if (paymethod.equalsIgnoreCase("wxpay")) {
            new WXPayMidatec(Pujia8PayMainActivity.this).getPujia8Purchase(mRequestQueue, pujia8Product);
        } else {
            waitingDialog.dismiss();
        }
    }

    /**
     * Reached from the channel Handler or from the dialog's dismiss listener, never directly from
     * a channel's worker thread, because the Toast and dialog calls here need a Looper thread.
     */
    public void callBackPurchase(Pujia8PayModel.Pujia8PayModelOutput payResult) {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        Toast.makeText(this, payResult.message, Toast.LENGTH_LONG).show();
        // toLYLJson gives plain Gson JSON with the state enum by name, e.g.
        // {"success":"CANCEL","message":"...","produceid":""}.
        PayMessageUnity.sendToAndroidBuyMessage(payResult.toLYLJson());
    }

    public void getPriceTable(String pack) {
        Pujia8PayModel pujiaTmp = new Pujia8PayModel();
        pujiaTmp.channeltag = "midatec";
        pujiaTmp.imei = imei;
        pujiaTmp.packageNew = pack;
        pujiaTmp.bundle_id = pack;
        pujiaTmp.deviceid = deviceId;
        pujiaTmp.state = "dorequestprice";
        // The literal string "null", not a Java null, so the field is still written into the
        // request.
        pujiaTmp.purchaseid = "null";
        Pujia8Request<Pujia8PayModel.Pujia8PriceGet> pujia8Request = new Pujia8Request<Pujia8PayModel.Pujia8PriceGet>(
                Request.Method.POST,
                PUJIA8HTTPSURL,
                Pujia8PayModel.Pujia8PriceGet.class,
                null,
                pujiaTmp,
                pujia8GetPriceListener(),
                pujia8GetPriceErrorListener()
        );
        mRequestQueue.add(pujia8Request);
    }

    private Response.Listener<Pujia8PayModel.Pujia8PriceGet> pujia8GetPriceListener() {
        return new Response.Listener<Pujia8PayModel.Pujia8PriceGet>() {
            @Override
            public void onResponse(final Pujia8PayModel.Pujia8PriceGet response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        // getPrice base64-decodes and reshapes the payload, so it runs on the
                        // AsyncTask thread instead of Volley's delivery thread, and the message is
                        // sent from there.
                        PayMessageUnity.sendToAndroidPriceMessage(response.getPrice());
                        return null;
                    }
                });
            }
        };
    }

    private Response.ErrorListener pujia8GetPriceErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors become a failure JSON tagged "dorequestprice", the same state
                // string the request used.
                PayMessageUnity.sendToAndroidPriceMessage(Pujia8PayModel.Pujia8PriceGet.getError(error.toString()));
            }
        };
    }

    public void getStoneTable(String pack) {
        Pujia8PayModel pujiaTmp = new Pujia8PayModel();
        pujiaTmp.channeltag = "midatec";
        pujiaTmp.imei = imei;
        pujiaTmp.packageNew = pack;
        pujiaTmp.bundle_id = pack;
        pujiaTmp.deviceid = deviceId;
        // Same request as getPriceTable except this state string; the reply is read as
        // Pujia8ReStoreGet and forwarded through the ReStore message.
        pujiaTmp.state = "dorequestnonconsumable";
        pujiaTmp.purchaseid = "null";
        Pujia8Request<Pujia8PayModel.Pujia8ReStoreGet> pujia8Request = new Pujia8Request<Pujia8PayModel.Pujia8ReStoreGet>(
                Request.Method.POST,
                PUJIA8HTTPSURL,
                Pujia8PayModel.Pujia8ReStoreGet.class,
                null,
                pujiaTmp,
                pujia8GetReStoreListener(),
                pujia8GetReStoreErrorListener()
        );
        mRequestQueue.add(pujia8Request);
    }

    private Response.Listener<Pujia8PayModel.Pujia8ReStoreGet> pujia8GetReStoreListener() {
        return new Response.Listener<Pujia8PayModel.Pujia8ReStoreGet>() {
            @Override
            public void onResponse(final Pujia8PayModel.Pujia8ReStoreGet response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        PayMessageUnity.sendToAndroidReStoreMessage(response.getPrice());
                        return null;
                    }
                });
            }
        };
    }

    private Response.ErrorListener pujia8GetReStoreErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure JSON is tagged "dorequestnonconsumable", matching the request's
                // state.
                PayMessageUnity.sendToAndroidReStoreMessage(Pujia8PayModel.Pujia8ReStoreGet.getError(error.toString()));
            }
        };
    }
}
