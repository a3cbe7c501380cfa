/*
 * Holds the gateway request body and the types its replies and results are read into, all mapped
 * field by field by Gson, so field names are the JSON keys. Reply types carry a base64 payload in
 * value that doValue or getPrice decodes in place, so each should be called once per object: a
 * second call would try to decode already-decoded text. Pujia8PayModelOutput is the result shape
 * handed to the game, and Mapdata is the key/value pair that price and restore tables are
 * flattened into.
 */
package com.midatec.pujia8interface.pay;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Pujia8PayModel {
    public String state;
    public String appid;
    public String paymethod;
    /**
     * "package" is a Java keyword, so the field carries a different name and this annotation
     * restores the JSON key.
     */
    @SerializedName("package")
    public String packageNew;
    public String deviceid;
    public String imei;
    public String bundle_id;
    public String channeltag;
    public String channel;
    public String debug_sandbox;
    public String purchaseid;
    public String consumable;
    public String subject;

    public static class Pujia8Product {
        public String purchaseID;
        public boolean isConsumable;
        public String name;
    }

    /**
     * Filled from the purchase reply; Pujia8PayChannel decodes value, overwrites produceid and
     * then branches on success and haspurchased.
     */
    public class Pujia8PayModelBack {
        public boolean success;
        public String errors;

        public String value;
        public String price;
        public String out_trade_no;
        public String paymethod;
        public String produceid;
        public String haspurchased;


        /**
         * Decodes only when success is true, replacing value by its base64-decoded UTF-8 text,
         * e.g. "e30=" becomes "{}". An encoding failure flips success to false and puts the
         * exception text in value.
         */
        public void doValue() {
            if (!success) {
                return;
            }
            try {
                value = new String(Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                success = false;
                value = e.toString();
            }
        }

    }

    public static class Pujia8PayModelOutput {
        public Pujia8PayModelOutput(State success, String message, String produceid) {
            this.success = success;
            this.message = message;
            this.produceid = produceid;
        }

        public enum State {
            SUCCESS, FAIL, CANCEL, BOUGHT
        }

        public State success;
        public String message;
        public String produceid;

        public String toLYLJson() {
            return new Gson().toJson(this);
        }
    }

    public static class Pujia8PriceGet {
        public boolean success;
        public String errors;
        public String pujiatype;

        public String value;


        /**
         * A failure reply is returned as its own JSON, unchanged. On success the decoded payload
         * must be a JSON object of string values; each entry becomes a Mapdata and value is
         * replaced by the JSON array text, e.g. {"gold":"6"} turns into
         * [{"key":"gold","value":"6"}], nested as a string inside the returned object. Only
         * UnsupportedEncodingException is turned into a failure result; bad base64 or JSON throws
         * out of this method.
         */
        public String getPrice() {
            if (!success) {
                return new Gson().toJson(this);
            }
            try {
                value = new String(Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map2 = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(value, type);
                List<Mapdata> tmplist = new ArrayList<>();
                for (String key : map2.keySet()) {
                    tmplist.add(new Mapdata(key, map2.get(key)));
                }
                value = new Gson().toJson(tmplist);
            } catch (UnsupportedEncodingException e) {
                success = false;
                value = e.toString();
            }
            return new Gson().toJson(this);
        }

        /**
         * Builds the failure JSON used when the request itself fails, with pujiatype set to the
         * request's state string.
         */
        public static String getError(String errors) {
            Pujia8PriceGet tmp = new Pujia8PriceGet();
            tmp.success = false;
            tmp.errors = errors;
            tmp.pujiatype = "dorequestprice";
            return new Gson().toJson(tmp);
        }
    }

    public static class Mapdata {
        public String key;
        public String value;

        public Mapdata(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class Pujia8ReStoreGet {
        public boolean success;
        public String errors;
        public String pujiatype;

        public String value;


        /**
         * Same decoding and flattening as Pujia8PriceGet.getPrice; the two differ only in the
         * pujiatype that their getError writes.
         */
        public String getPrice() {
            if (!success) {
                return new Gson().toJson(this);
            }
            try {
                value = new String(Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map2 = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(value, type);
                List<Mapdata> tmplist = new ArrayList<>();
                for (String key : map2.keySet()) {
                    tmplist.add(new Mapdata(key, map2.get(key)));
                }
                value = new Gson().toJson(tmplist);
            } catch (UnsupportedEncodingException e) {
                success = false;
                value = e.toString();
            }
            return new Gson().toJson(this);
        }

        public static String getError(String errors) {
            Pujia8ReStoreGet tmp = new Pujia8ReStoreGet();
            tmp.success = false;
            tmp.errors = errors;
            tmp.pujiatype = "dorequestnonconsumable";
            return new Gson().toJson(tmp);
        }
    }


    /**
     * Gson JSON of the request fields, base64-encoded with Base64.DEFAULT, which wraps lines and
     * ends with a newline; on an encoding error the exception text is returned instead.
     */
    public String toLYLJson() {
        try {
            @SuppressWarnings("UnnecessaryLocalVariable")
            String s = new Gson().toJson(this);
            return new String(Base64.encode(s.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return e1.toString();
        }
    }

}
