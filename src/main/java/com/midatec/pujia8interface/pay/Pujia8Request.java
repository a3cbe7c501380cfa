/*
 * A Volley request that sends the order model as its text body and turns the reply into an object
 * of the given class. A reply that fails decoding or parsing, or that parses to null, reaches the
 * error listener as a ParseError; otherwise the listener gets the object.
 */
package com.midatec.pujia8interface.pay;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts a Pujia8PayModel to the pay gateway (the Base64 JSON of toLYLJson) and parses the JSON
 * reply into T with Gson.
 */
public class Pujia8Request<T> extends Request<T> {
    /**
     * Target type for Gson; the reply's JSON must map onto its fields.
     */
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Pujia8PayModel body;
    private final Response.Listener<T> listener;

    public Pujia8Request(int method, String url, Class<T> clazz, Map<String, String> headers, Pujia8PayModel body,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        // May be null, in which case Volley's default headers are sent.
        this.headers = headers;
        this.body = body;
        this.listener = listener;
        // every call posts to the same URL with a different body: a cached reply would be another call's
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Plain text, since the body is encoded text rather than raw JSON.
        return "text/plain; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return body.toLYLJson().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not reached in
            // practice.
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, falling back to UTF-8 when
            // it names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = new Gson().fromJson(json, clazz);
            // Gson returns null for an empty reply, which becomes a ParseError here instead of a
            // null success.
            if (result == null) {
                return Response.error(new ParseError(new JsonSyntaxException("empty reply")));
            }
            // Cache headers are parsed even though caching is switched off for this request.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
