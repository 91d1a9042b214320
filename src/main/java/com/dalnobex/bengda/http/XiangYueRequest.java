/*
 * Base Volley request for the app's HTTP layer: it routes parsing to an abstract
 * xyParseNetworkResponse, attaches the user-param header to every request and carries an optional
 * form-parameter map for POST bodies. Headers and params are logged only when debug mode was on
 * when the class loaded.
 */
package com.dalnobex.bengda.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dalnobex.bengda.config.BdConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class XiangYueRequest<T> extends Request<T> {
    private static final String TAG = "XiangYueRequest";
    /**
     * Read once when the class loads, so later changes to the debug setting do not affect logging.
     */
    private static final boolean DEBUG = BdConfig.isDebug();
    public Map<String, String> params;
    /**
     * Timeout in milliseconds, used by XyHttpManage for its retry policy.
     */
    public static final int TIME_OUT = 60000;

    /**
     * @param method        http request method.
     * @param url           url of the request.
     * @param errorListener a listener to receive the error response.
     */
    public XiangYueRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        return xyParseNetworkResponse(networkResponse);
    }

    protected abstract Response<T> xyParseNetworkResponse(NetworkResponse networkResponse);

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> map = new HashMap<>();
        String userParams = BdConfig.getUserParams();
        // Read from config for each request, so a change of user shows in the next request's
        // header.
        map.put("user-param", userParams);

        if (DEBUG) {
            showHeaders(map, getUrl());
        }

        return map;
    }

    private void showHeaders(Map<String, String> map, String url) {
        Log.d(TAG, "-------------------HttpHeaders-----------------");
        Log.d(TAG, "url -- " + url);
        for (String str : map.keySet()) {
            Log.d(TAG, str + " ---- " + map.get(str));
        }
        Log.d(TAG, "--------------------------------------------------");
    }

    public void setParams(Map<String, String> map) {
        // Stored as given. Volley reads it through getParams when it builds a POST body.
        this.params = map;
        if (DEBUG) {
            showParams(map, getUrl());
        }
    }

    private void showParams(Map<String, String> map, String url) {
        Log.d(TAG, "-----------------HttpParams------------------");
        Log.d(TAG, "url ---- " + url);
        for (String str : map.keySet()) {
            Log.d(TAG, str + " -- " + map.get(str));
        }
        Log.d(TAG, "------------------------------------------------");
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // With no map set, Volley's default is used, which gives no body parameters.
        if (params == null) {
            return super.getParams();
        }
        return params;
    }

    /**
     * Empty at this level, so results reach callers only if a subclass overrides it.
     */
    @Override
    protected void deliverResponse(T t) {
    }
}
