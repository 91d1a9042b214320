/*
 * Process-wide static store for app settings, backed by the shared-preferences file named by
 * DATA_NAME and opened in multi-process mode. initConfig(context) must run before any other
 * accessor. Most typed getters and every setter call initConfig(configContext) again first, which
 * reopens the preferences and a fresh editor from the saved context, and each setter commits
 * synchronously. On top of these accessors it keeps login data (user info as JSON, session key,
 * open id, access token, login type) and lazily parses a dynamic config from stored JSON. It also
 * shows one toast at a time and builds the user-param header value from the version, a MAC-derived
 * id and the session key.
 */
package com.dalnobex.bengda.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnobex.bengda.entity.DynamicConfig;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.file.RootFile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.zip.CRC32;

public class BdConfig {
    public static final String version = "1.0.0";// 大版本号.小版本号.增量
    public static final String DEVICE_ID = "device_id";
    public static final String LOGIN_PASS = "loginPass";
    public static final String LOGIN_ACCOUNT = "loginAccount";
    public static final String DATA_NAME = "bdData";
    public static final String HEAD_KEY = "user-param";// 手机版本参数 头key
    public static final boolean isLocal = false;
    public static final String INDEX_SHARE_URL = "http://www.app.example/";
    public static final String USER_INFO = "userInfo";
    public static final String IMAGE_W_H = "@200w_200h_1";
    public static final String IMAGE_W_H_1 = "@400w_200h_1";
    public static final String IMAGE_W_H_2 = "@300w_300h_1";
    public static final String SESSION_KEY = "session_key";
    public static final String AUTO_LOGIN = "autoLogin";

    private static final String KEY_OPEN_ID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_LOGIN_TYPE = "login_type";

    /**
     * Parsed dynamic config held in memory; it is null until getDynamicConfig finds stored JSON or
     * setDynamicConfig is called.
     */
    private static DynamicConfig bdDynamicConfig;
    private static SharedPreferences ttkConfig;
    private static SharedPreferences.Editor ttkConfigEditor;
    /**
     * Context from the last initConfig call; every reopening of the preferences and every toast
     * use it, so it must be set before any other method runs.
     */
    private static Context configContext;
    private static BdConfig mBdConfig;
    public static boolean isDebug = true;
    /**
     * The toast currently shown; showMsg cancels it before making the next.
     */
    private static Toast mToast;
    /**
     * Captured when the class loads; getMacAddress uses it when no MAC is reported.
     */
    private static long time = System.currentTimeMillis();

    public static boolean isDebug() {
        return isDebug;
    }

    public static String getOpenId() {
        return getStringByKey(KEY_OPEN_ID);
    }

    public static void setOpenId(String openId) {
        setStringByKey(KEY_OPEN_ID, openId);
    }

    public static String getAccessToken() {
        return getStringByKey(KEY_ACCESS_TOKEN);
    }

    public static void setAccessToken(String accessToken) {
        setStringByKey(KEY_ACCESS_TOKEN, accessToken);
    }

    public static int getLoginType() {
        return getIntByKey(KEY_LOGIN_TYPE);
    }

    public static void setLoginType(int loginType) {
        setIntByKey(KEY_LOGIN_TYPE, loginType);
    }

    public static String getSessionKey() {
        String session_key = getStringByKey(BdConfig.SESSION_KEY);
        // An empty stored key is replaced by a fixed fallback, so callers never get an empty
        // string.
        if (TextUtils.isEmpty(session_key)) session_key = "abcd";
        return session_key;
    }

    public static void setSessionKey(String sessionKey) {
        // null is stored as an empty string, which getSessionKey later turns into the fallback.
        setStringByKey(BdConfig.SESSION_KEY, TextUtils.isEmpty(sessionKey) ? "" : sessionKey);
    }

    public static UserInfo getLoginAccount() {
        String loginJson = getStringByKey(BdConfig.USER_INFO);
        UserInfo userInfo = UserInfo.toUserinfo(loginJson);
        // If toUserinfo gives null, an empty UserInfo is returned instead, so this method never
        // returns null.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public static void setLoginAccount(UserInfo userInfo) {
        String json = UserInfo.tojson(userInfo);
        setStringByKey(BdConfig.USER_INFO, json);
    }

    public static void initConfig(Context context) {
        ttkConfig = context.getSharedPreferences(DATA_NAME, Context.MODE_MULTI_PROCESS);
        ttkConfigEditor = ttkConfig.edit();
        configContext = context;
    }

    public static Context getConfigContext() {
        return configContext;
    }

    public static String getConfigKey() {
        // The key carries the version, so JSON stored under one version string is not read after
        // version changes; with 1.0.0 the key is configKey1.0.0.
        return "configKey" + version;
    }

    public static DynamicConfig getDynamicConfig() {
        // Parsing is tried again on each call while the result is null, e.g. when nothing is
        // stored under the config key yet; exceptions are printed and null is returned.
        if (bdDynamicConfig == null) {
            try {
                //加载本地数据，获得配置文件信息
                String url = getConfigUrl();
                DynamicConfig config = pareData(url, getStringByKey(getConfigKey()), DynamicConfig.class);
                setDynamicConfig(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bdDynamicConfig;
    }

    public static void setDynamicConfig(DynamicConfig dConfig) {
        BdConfig.bdDynamicConfig = dConfig;
    }

    public static int getUserId() {
        UserInfo userInfo = getLoginAccount();
        return (userInfo == null) ? 0 : userInfo.getUid();
    }

    public static BdConfig getInstance() {
        if (mBdConfig == null) {
            mBdConfig = new BdConfig();
        }
        return mBdConfig;
    }

    /**
     * Returns null for an empty result; otherwise parses it with Gson into classOfT and, when url
     * is non-empty, also writes the raw text to a cache file for that url through RootFile.
     */
    public static <T> T pareData(String url, String result, Class<T> classOfT) {
        T data = null;
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            data = gson.fromJson(result, classOfT);
            //缓存文件存起来
            if (!TextUtils.isEmpty(url)) {
                RootFile.wirteCacheFiles(url, result);
            }
            if (isDebug) System.out.println("缓存 pareData = " + data.toString());
        }
        return data;
    }
    public static void showMsg(Object object) {
        showMsg(object, Toast.LENGTH_SHORT);
    }

    public static void showMsg(Object object, int duration) {
        // Null and empty-string messages are ignored, and the previous toast is cancelled so rapid
        // calls show only the latest text.
        if (object == null || object.equals("")) return;
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(configContext, String.valueOf(object), duration);
        mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, 0);
        mToast.show();
    }



    public static String getConfigUrl() {
        // A system property of this name replaces the built-in default location.
        return System.getProperty("bengda.config.url", "http://cfg.app.example/cfg.txt");
    }

    public static void setBooleanByKey(String key, boolean bool) {
        // Reopening from configContext on every call means each accessor works only after
        // initConfig has stored a non-null context.
        initConfig(configContext);
        ttkConfigEditor.putBoolean(key, bool).commit();
    }

    public static boolean getBooleanByKey(String key) {
        initConfig(configContext);
        return ttkConfig.getBoolean(key, false);
    }

    public static boolean getBooleanByKey(String key, boolean bool) {
        initConfig(configContext);
        return ttkConfig.getBoolean(key, bool);
    }

    public static void setStringByKey(String key, String value) {
        initConfig(configContext);
        ttkConfigEditor.putString(key, value).commit();
    }

    public static String getStringByKey(String key) {
        initConfig(configContext);
        return ttkConfig.getString(key, "");
    }

    public static void setIntByKey(String key, int value) {
        initConfig(configContext);
        ttkConfigEditor.putInt(key, value).commit();
    }

    public static int getIntByKey(String key) {
        return getIntByKey(key, 0);
    }

    public static int getIntByKey(String key, int defaultValue) {
        initConfig(configContext);
        return ttkConfig.getInt(key, defaultValue);
    }

    public static void setFloatByKey(String key, float value) {
        initConfig(configContext);
        ttkConfigEditor.putFloat(key, value).commit();
    }

    public static float getFloatByKey(String key) {
        initConfig(configContext);
        return ttkConfig.getFloat(key, 0);
    }

    public static void setLongByKey(String key, long value) {
        initConfig(configContext);
        ttkConfigEditor.putLong(key, value).commit();
    }

    public static long getLongByKey(String key) {
        // Unlike the other getters this one does not reopen the preferences, so it relies on
        // ttkConfig set by an earlier initConfig.
        return ttkConfig.getLong(key, 0);
    }

    /**
     * @param isCRC 是否需要CRC校验码
     * @return String
     * @Title getMacAddress
     */
    public static String getMacAddress(boolean isCRC) {
        WifiManager wifi = (WifiManager) configContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // 获得mac地址
        String mac = info.getMacAddress();
        // When no MAC is reported the class-load time in milliseconds is used instead, so the id
        // stays the same within a process but changes between runs.
        if (TextUtils.isEmpty(mac)) mac = time + "";
        System.out.println("mac地址 = " + mac);
        if (!isCRC) return mac;
        CRC32 crc = new CRC32();
        // CRC32 runs over the string's bytes in the platform charset; getValue is an unsigned
        // 32-bit value, so the result is a decimal string from 0 to 4294967295.
        crc.update(mac.getBytes());
        return crc.getValue() + "";
    }

    public static String getMac() {
        String macSerial = null;
        String str = "";
        try {
            // Reads the wlan0 address file through a cat process and keeps only its first line,
            // trimmed; returns null if no line comes back or reading fails.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    // 去空格
                    macSerial = str.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    public static String getUserParams() {
        String session_key = getSessionKey();
        // Comma-joined header value of a leading 1, the version, the CRC form of the MAC id and
        // the session key; e.g. a CRC of 123 and key k give 1,1.0.0,123,k.
        return "1," + BdConfig.version + "," + getMacAddress(true) + "," + (TextUtils.isEmpty(session_key) ? "" : session_key);
    }
}
