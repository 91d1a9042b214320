// Stand-in for the Umeng social SDK sign-in API. No third-party sign-in service is reached: each
// platform gets an openid and an access token made here once and kept in this app's preferences,
// so every later sign-in with that platform (also after a restart) is the same user.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final String PREFS_NAME = "umeng_socialize_accounts";
    private static UMShareAPI instance;

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        data.put("openid", keptValue(platform.name() + "_openid"));
        // WeChat names the token access_token, QQ and Sina name it accessToken.
        data.put(platform == SHARE_MEDIA.WEIXIN ? "access_token" : "accessToken",
                keptValue(platform.name() + "_token"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, UMAuthListener.ACTION_AUTHORIZE, data);
            }
        });
    }

    /** Sign-in here never leaves the app, so no result comes back through an activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private String keptValue(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
