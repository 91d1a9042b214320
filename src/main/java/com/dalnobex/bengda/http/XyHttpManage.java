/*
 * Shared base for the app's HTTP managers, holding one static Volley queue and the application
 * used for network checks. Most request paths run the same way: check connectivity, reject an
 * empty URL, wrap the caller's listener so the raw reply String is parsed into a BaseEntity
 * subclass, build a XiangYueStringRequest with Volley caching off and a 60-second timeout, and add
 * it to the queue. The cache variants first read a stored body from RootFile and deliver it with
 * isCache true, so a listener can get two successes: the stored one, then the live one. In every
 * request method, no connectivity and an empty URL both show a message and end in onNetDisconnect.
 */
package com.dalnobex.bengda.http;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dalnobex.bengda.BengDaApplication;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.file.RootFile;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.tools.CheckNetState;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class XyHttpManage {
    protected static XyHttpManage mHttpManage;
    /**
     * Static, so all subclass instances share one queue, and the most recently constructed
     * manager's queue is the one used.
     */
    protected static RequestQueue mXiangyueRequestQueue;
    /**
     * Needed by checkNetState, so it must be set before any request is made.
     */
    protected  static BengDaApplication mApplication;

    public XyHttpManage(BengDaApplication mApplication) {
        // Each construction creates a new queue and replaces the static one. Requests already
        // added stay on the old queue.
        mXiangyueRequestQueue = Volley.newRequestQueue(mApplication);
        XyHttpManage.mApplication = mApplication;
    }

    /**
     * Lets the application be stored before any manager exists, which a subclass getInstance
     * relies on when it constructs its manager.
     */
    public static void setApplication(BengDaApplication application) {
        XyHttpManage.mApplication = application;
    }

    public static RequestQueue getRequestQueue() {
        return mXiangyueRequestQueue;
    }

    public BengDaApplication getApplication() {
        return mApplication;
    }

    public XiangYueStringRequest getStringRequest(int method, String url, OnHttpResponseListener listener) {
        // One adapter serves as both the Volley success listener and the error listener, turning
        // Volley callbacks into OnHttpResponseListener calls.
        OnHttpListener onHttpListener = new OnHttpListener(listener);
        XiangYueStringRequest request = new XiangYueStringRequest(method, url, onHttpListener, onHttpListener);
        // Volley's response cache is off. Caching here comes only from the RootFile reads in the
        // cache methods.
        request.setShouldCache(false);
        // 60000 ms timeout with one retry. A backoff multiplier of 1.0 makes Volley double the
        // timeout for the retry, so 60000 ms, then 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(XiangYueRequest.TIME_OUT, 1, 1.0f);
        request.setRetryPolicy(policy);
        return request;
    }

    public XiangYueStringRequest getStringRequest(String url, OnHttpResponseListener listener) {
        return getStringRequest(Request.Method.GET, url, listener);
    }

    /**
     * get请求,参数直接以key=?&key=?&...拼接在url上
     *
     * @param url
     * @param listener
     * @return
     */
    public XiangYueStringRequest getGetStringRequest(String url, OnHttpResponseListener listener) {
        // Same as the two-argument getStringRequest, so the URL must already carry its query.
        return getStringRequest(Request.Method.GET, url, listener);
    }

    /**
     * post请求,直接以map参数传入待设置给request对象
     *
     * @param url
     * @param listener
     * @param params
     * @return
     */
    public XiangYueStringRequest getPostStringRequest(String url, OnHttpResponseListener listener, Map<String, Object> params) {
        XiangYueStringRequest request = getStringRequest(Request.Method.POST, url, listener);
        // A null or empty map leaves params unset, so getParams falls back to Volley's default and
        // no form fields are sent.
        if (params != null && params.size() > 0) {
            Map<String, String> map = toStringKVMap(params);
            request.setParams(map);
        }
        return request;
    }

    /**
     * Description: 将一个map<K,V>,转化 map<String,String>
     *
     * @param params
     * @return
     */
    public <K, V> Map<String, String> toStringKVMap(Map<K, V> params) {
        // Always returns a new map, and null or empty input gives an empty one.
        Map<String, String> map = new HashMap<>();
        if (params == null || params.size() == 0) return map;
        for (K key : params.keySet()) {
            String k = String.valueOf(key);
            // String.valueOf turns a null value into the text null, so {uid=5, name=null} becomes
            // {"uid"="5", "name"="null"}.
            String v = String.valueOf(params.get(key));
            map.put(k, v);
        }
        return map;
    }

    /**
     * Wraps the caller's listener so the raw String is parsed into cls before it is passed on. An
     * exception from parsing or from the caller's onSucces is printed and reaches the listener as
     * onError("parse <url> error").
     */
    public OnHttpResponseListener getResponseListener(final Class<? extends BaseEntity> cls, final String url, final OnHttpResponseListener listener) {
        // A null caller listener is tolerated because every callback checks it first.
        final OnHttpResponseListener newListener = new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response,boolean isCache) {
                try {
                    // The same wrapper receives both the cached body and the live one. Both are
                    // parsed with cls and keep their isCache flag.
                    if (listener != null)
                        listener.onSucces(BdConfig.pareData(url, (String) response, cls),isCache);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onError("parse " + url + " error");
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null)
                    listener.onNetDisconnect();
            }

            @Override
            public void onError(String error) {
                if (listener != null)
                    listener.onError(error);
            }
        };
        return newListener;
    }

    /**
     * Description: 请求网络
     *
     * @param request
     * @param listener
     */
    public void requestHttp(XiangYueRequest<?> request, OnHttpResponseListener listener) {
        // Here the caller builds the request, and the listener is used only to report failures.
        if (!checkNetState()) {
            BdConfig.showMsg("网络连接错误，请检查网络设置");
            if (listener != null)
                listener.onNetDisconnect();
        } else {
            // An empty URL is reported through onNetDisconnect, not onError, so callers see it as
            // a connection problem.
            if (TextUtils.isEmpty(request.getUrl())) {
                BdConfig.showMsg("URL错误,请重试");
                if (listener != null)
                    listener.onNetDisconnect();
                return;
            }
            // Forced off again in case the caller's request had Volley caching on.
            request.setShouldCache(false);
            mXiangyueRequestQueue.add(request);
        }
    }

    /**
     * Description: 请求网络
     *
     * @param request
     * @param listener
     */
    public void requestCacheHttp(XiangYueRequest<?> request, OnHttpResponseListener listener, String cacheUrl) {
        // The stored body is read before the network check, so it is delivered even offline,
        // followed by onNetDisconnect. The listener gets the raw trimmed String, not a parsed
        // entity.
        if (!TextUtils.isEmpty(cacheUrl)) {
            String data = RootFile.readCacheFiles(cacheUrl).trim();
            if (!TextUtils.isEmpty(data) && listener != null) {
                listener.onSucces(data, true);
            }
        }
        if (!checkNetState()) {
            BdConfig.showMsg("网络连接错误，请检查网络设置");
            if (listener != null)
                listener.onNetDisconnect();
        } else {
            if (TextUtils.isEmpty(request.getUrl())) {
                BdConfig.showMsg("URL错误,请重试");
                if (listener != null)
                    listener.onNetDisconnect();
                return;
            }
            request.setShouldCache(false);
            mXiangyueRequestQueue.add(request);
        }
    }

    /**
     * Uses the static application, so setApplication or a constructor call must have run first.
     */
    public static boolean checkNetState() {
        return CheckNetState.isNetworkAvailable(mApplication);
    }

    static class OnHttpListener implements Response.ErrorListener, Response.Listener<String> {
        private OnHttpResponseListener mListener;

        public OnHttpListener(OnHttpResponseListener listener) {
            mListener = listener;
        }

        @Override
        public void onResponse(String o) {
            // Live replies are always flagged isCache false.
            mListener.onSucces(o,false);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The listener gets Volley's error message text as given, which can be null when the
            // error carries none.
            mListener.onError(volleyError.getMessage());
        }
    }
    public void requestBaseEntity(String url, final OnHttpResponseListener listener) {
        // GET form with no parameters, so the URL must carry any the server needs.
        requestBaseEntity(Request.Method.GET, null, url, listener);
    }

    public void requestBaseEntity(int method, Map<String, String> paramsMap,
                  final String url, final OnHttpResponseListener listener) {
        XiangYueStringRequest request = getStringRequest(method, url,
                new OnHttpResponseListener() {

                    @Override
                    public void onSucces(Object response ,boolean isCache) {
                        try {
                            // An empty string is passed to the parser here, whereas
                            // getResponseListener passes the request URL.
                            BaseEntity entity = BdConfig.pareData("", (String) response, BaseEntity.class);
                            // listener is called without a null check, so callers must pass one.
                            listener.onSucces(entity,isCache);
                        } catch (Exception e) {
                            listener.onError("parse " + url + " error");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetDisconnect() {
                        listener.onNetDisconnect();
                    }

                    @Override
                    public void onError(String status) {
                        listener.onError(status);
                    }
                });
        // Parameters are attached only to POST requests, and for GET the map is ignored.
        if (method == Request.Method.POST && paramsMap != null) {
            System.out.println("paramsMap = "+ paramsMap.toString());
            request.setParams(paramsMap);
        }
        // The original listener goes to requestHttp, so offline and empty-URL cases reach the
        // caller directly, without the parsing wrapper.
        requestHttp(request, listener);
    }

    public static boolean isMobileNum(String number) {
        // Eleven digits in all: 1, then one of 3, 4, 5, 7 or 8, then nine more digits. 13812345678
        // matches, 12812345678 fails on its second digit and a 10-digit number fails on length.
        // matches() tests the whole string, and a null number throws.
        Pattern p = Pattern.compile("^(1[34578][0-9])\\d{8}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 不缓存
     * @param cls
     * @param url
     * @param listener
     */
    public Request requestGetHttp(Class<? extends BaseEntity> cls,String url, OnHttpResponseListener listener){
        // Stays null when the request is not sent, so a null return means nothing was queued.
        Request request=null;
        if(!checkNetState()){
            BdConfig.showMsg("网络连接错误，请检查网络设置");
            if(listener!=null)
                listener.onNetDisconnect();
        }else{
            if (TextUtils.isEmpty(url)) {
                BdConfig.showMsg("URL错误,请重试");
                if (listener != null)
                    listener.onNetDisconnect();
            } else {
                OnHttpResponseListener newlistener=getResponseListener(cls,url,listener);
                XiangYueRequest<?> getStringRequest = getGetStringRequest(url, newlistener);
                // add returns the same request, which callers can keep in order to cancel it.
                request=mXiangyueRequestQueue.add(getStringRequest);
            }
        }
        return request;
    }


    /**
     * 不缓存
     * @param paramsMap
     * @param cls
     * @param url
     * @param listener
     */
    public Request requestPostHttp(Map<String,Object> paramsMap,Class<? extends BaseEntity> cls,String url, OnHttpResponseListener listener){
        Request request=null;

        if(!checkNetState()){
            BdConfig.showMsg("网络连接错误，请检查网络设置");
            if(listener!=null)
                listener.onNetDisconnect();
        }else{
            if (TextUtils.isEmpty(url)) {
                BdConfig.showMsg("URL错误,请重试");
                if (listener != null)
                    listener.onNetDisconnect();
            } else {
                OnHttpResponseListener newlistener=getResponseListener(cls,url,listener);
                // The map is converted to strings and set as the form body; a null or empty map
                // sends none.
                XiangYueRequest<?> getStringRequest = getPostStringRequest(url, newlistener,paramsMap);
                request=mXiangyueRequestQueue.add(getStringRequest);
            }
        }
        return request;
    }

    public Request requestGetCacheHttp(Class<? extends BaseEntity> cls,String url, OnHttpResponseListener listener){
        Request request=null;
        if(!checkNetState()){
            BdConfig.showMsg("网络连接错误，请检查网络设置");
            if(listener!=null)
                listener.onNetDisconnect();
        }else{
            if (TextUtils.isEmpty(url)) {
                BdConfig.showMsg("URL错误,请重试");
                if (listener != null)
                    listener.onNetDisconnect();
            } else {

                OnHttpResponseListener newlistener=getResponseListener(cls,url,listener);
                // The cache is read only after the network check passes, so offline callers get
                // onNetDisconnect and no stored copy, unlike requestCacheHttp.
                String cache=readCache(url);
                // Delivered synchronously before the live request is queued. If the live request
                // later fails, the listener still gets onError after this success.
                if(!TextUtils.isEmpty(cache)) newlistener.onSucces(cache,true);

                XiangYueRequest<?> getStringRequest = getGetStringRequest(url, newlistener);
                request=mXiangyueRequestQueue.add(getStringRequest);
            }
        }
        return request;
    }

    private String readCache(String url) {
        // trim makes a file holding only whitespace count as no cache.
        return RootFile.readCacheFiles(url).trim();
    }

    public Request requestPostCacheHttp(Map<String,Object> paramsMap,Class<? extends BaseEntity> cls,String url, OnHttpResponseListener listener){
        Request request=null;
        if(!checkNetState()){
            BdConfig.showMsg("网络连接错误，请检查网络设置");
            if(listener!=null)
                listener.onNetDisconnect();
        }else{
            if (TextUtils.isEmpty(url)) {
                BdConfig.showMsg("URL错误,请重试");
                if (listener != null)
                    listener.onNetDisconnect();
            } else {
                // The combined string is url followed by the map's toString, so U and {uid=5} give
                // U{uid=5}. It is also what the wrapper passes to the parser and names in parse
                // errors.
                OnHttpResponseListener newlistener=getResponseListener(cls,url+paramsMap,listener);
                String cache=readCache(url+paramsMap);
                // The cache key is the URL followed by the POST body, so each body has its own copy.
                if(!TextUtils.isEmpty(cache)) newlistener.onSucces(cache,true);
                // The live request still goes to the plain url, with the map as its body.
                XiangYueRequest<?> getStringRequest = getPostStringRequest(url, newlistener,paramsMap);
                request=mXiangyueRequestQueue.add(getStringRequest);
            }
        }
        return request;
    }


    public <T> String makeFields(T[] params) {
        String str="";
        // Null or empty input gives an empty string, which also keeps the substring below from
        // running on length 0.
        if (params==null||params.length==0) return str;

        for(T t:params){
            // Each element, null included, is appended through string conversion, followed by a
            // comma.
            str=str+t+",";
        }
        int lengh=str.length();

        // Drops the last comma, so {3, 8, 15} builds "3,8,15," and returns "3,8,15".
        return str.substring(0,lengh-1);
    }

    public Integer[] intArrayPack(int[] params) {
        // Boxing lets a primitive array reach the generic makeFields, which needs an object array;
        // {4, 7} then becomes "4,7". params must not be null.
        Integer[] outs=new Integer[params.length];
        for(int i=0;i<params.length;i++){
            outs[i]=params[i];
        }
        return outs;
    }

    public Long[] longArrayPack(long[] params) {
        // Long counterpart of intArrayPack, with the same non-null requirement.
        Long[] outs=new Long[params.length];
        for(int i=0;i<params.length;i++){
            outs[i]=params[i];
        }
        return outs;
    }
}
