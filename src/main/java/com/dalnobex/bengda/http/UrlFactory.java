/*
 * Turns a host-list key, a controller and an action into the request URLs used by the managers in
 * this package. getRandomUrl picks one host at random from the core list in the dynamic config,
 * getActionUrl appends c= and a=, and getParamActionUrl adds sorted, URL-encoded parameters. An
 * empty or unreadable host list yields an empty string instead of an exception.
 */
package com.dalnobex.bengda.http;

import android.text.TextUtils;

import com.dalnobex.bengda.config.BdConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 链接工厂
 */
public class UrlFactory {
    /**
     * This is the only key getRandomUrl handles; any other key leaves the list null and gives an
     * empty URL.
     */
    public final static int CORE_URLS = 1;


    public static String DIVISION = "&";

    public static String getActionUrl(int keyIndex, String contorll, String Action) {
        String url = getRandomUrl(keyIndex);
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            // For host H this gives H?c=post&a=item; an empty host returns an empty string instead
            // of a bare query.
            return url + "?" + "c=" + contorll + DIVISION + "a=" + Action;
        }
    }

    public static String getParamActionUrl(int keyIndex, String contorll, String Action, Map<String, Object> paramsMap) {
        String params = "";
        String url = getActionUrl(keyIndex, contorll, Action);
        if (paramsMap != null) {
            // The TreeMap sorts the keys, so the same values give the same URL whatever order they
            // were put in.
            TreeMap<String, Object> treeMap = new TreeMap<String, Object>(paramsMap);
            for (String key : treeMap.keySet()) {
                // Each value becomes text through String.valueOf before encoding, so a null value
                // is sent as the text null.
                params += DIVISION + key + "=" + URLEncoder.encode(String.valueOf(treeMap.get(key)));
            }
            if (TextUtils.isEmpty(url)) {
                return "";
            }
        }

        // With a null map and an empty host, url is already empty, so the result is empty in that
        // case too.
        return url + params;
    }


    /**
     * Returns a new empty HashMap on each call.
     */
    public static Map<String, Object> getParamsMap() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        return paramsMap;
    }


    public static String getRandomUrl(int key) {

        try {
            List<String> list = null;
            switch (key) {
                case CORE_URLS:
                    list = BdConfig.getDynamicConfig().getFunction_urls().getCore();
                    break;
            }
            String url = "";
            if (list == null || list.size() == 0) {
                url = "";
            } else {
                // Math.random is in [0,1), so the index stays within 0 to size-1; with 3 hosts and
                // 0.7 the index is 2.
                double i = Math.random();
                int whatUrl = (int) (list.size() * i);
                url = list.get(whatUrl);
            }
            return url;
        } catch (Exception e) {
            try {
                e.printStackTrace();
                return "";
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static boolean isHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String fromat = "http:\\/\\/[^\\s]*";
        Pattern pattern = Pattern.compile(fromat);
        Matcher matcher = pattern.matcher(url);
        boolean result = matcher.find();
        return result;
    }


}
