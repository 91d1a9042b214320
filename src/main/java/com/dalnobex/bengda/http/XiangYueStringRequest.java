/*
 * Turns a Volley network response into a String for the listener given at construction.
 * xyParseNetworkResponse decodes the body and builds the cache entry from the headers.
 * deliverResponse then hands the text on.
 */
package com.dalnobex.bengda.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Delivers the response body as text, decoded with the charset of the headers (UTF-8 if none).
 */
public class XiangYueStringRequest extends XiangYueRequest<String> {

    private final Response.Listener<String> mListener;

    public XiangYueStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> xyParseNetworkResponse(NetworkResponse networkResponse) {
        String parsed;
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to
            // "UTF-8" when the header names none.
            parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to the platform's default
            // charset instead of failing the request.
            parsed = new String(networkResponse.data);
        }
        // parseCacheHeaders builds the cache entry from the response headers, which Volley uses
        // when caching this body.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener drops the response silently.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
