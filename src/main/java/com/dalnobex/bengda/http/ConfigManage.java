/*
 * Fetches the remote dynamic configuration and the app update description. The other managers
 * depend on reuqestConfig, because UrlFactory.getRandomUrl draws its core hosts from the config
 * installed there. Both calls build a string request with getStringRequest and submit it through
 * requestHttp. An inner listener converts the raw text before anything reaches the caller.
 */
package com.dalnobex.bengda.http;

import com.android.volley.Request;
import com.dalnobex.bengda.BengDaApplication;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.DynamicConfig;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.http.httpinterface.OnVersionListener;
import com.dalnobex.bengda.tools.UpdateJosnUtil;

import org.json.JSONException;

/**
 * 获取配置信息
 */
public class ConfigManage extends XyHttpManage {

    private static ConfigManage mConfigManage;

    /**
     * Created on the first call from the base class's static mApplication and reused afterwards.
     */
    public static ConfigManage getInstance() {
        if (mConfigManage == null) {
            mConfigManage = new ConfigManage(mApplication);
        }
        return mConfigManage;
    }

    public ConfigManage(BengDaApplication mApplication) {
        super(mApplication);
    }


    /**
     * Order matters here. The parsed config is installed in memory first, because
     * UrlFactory.getRandomUrl reads the host lists from it; only then is the raw text saved under
     * the config key and the listener told. If parsing or storing throws, the trace is printed and
     * the listener gets onError.
     */
    public void reuqestConfig(final AbstractHttpRepsonse listener) {
        // The address comes from BdConfig.getConfigUrl and is passed again to pareData together
        // with the body text.
        XiangYueStringRequest configRequest = getStringRequest(Request.Method.GET, BdConfig.getConfigUrl(), new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                try {
                    DynamicConfig dynamicConfig = BdConfig.pareData(BdConfig.getConfigUrl(), (String) response, DynamicConfig.class);
                    BdConfig.setDynamicConfig(dynamicConfig);
                    BdConfig.setStringByKey(BdConfig.getConfigKey(), (String) response);
                    System.out.println(dynamicConfig.toString());
                    if (listener != null) {
                        listener.onSucces(dynamicConfig, isCache);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(String.valueOf(e));
                    }
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null) {
                    listener.onNetDisconnect();
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        requestHttp(configRequest, listener);
    }

    public void requestXyVersion( final OnVersionListener listener) {
        // The update address is read from the system property bengda.update.url, with a built-in
        // default when it is unset. The body goes through UpdateJosnUtil.getUpdateData and the
        // result to listener.onSuccess; on a JSONException only the trace is printed, so the
        // listener hears nothing.
        XiangYueStringRequest versionRequest = getStringRequest(Request.Method.GET, System.getProperty("bengda.update.url", "https://cfg.updates.example/up/android.txt"), new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                try {
                    listener.onSuccess(UpdateJosnUtil.getUpdateData((String) response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetDisconnect() {

            }

            @Override
            public void onError(String error) {

            }
        });
        requestHttp(versionRequest, null);
    }
}
