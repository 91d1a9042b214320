package com.dalnobex.bengda.services;

import com.dalnobex.bengda.config.BdConfig;

/**
 * Unread counts by key ("comm_num", "system_num") kept in the app preferences.
 */
public class AppPushHelper {

    public static int getPushNum(String key) {
        return BdConfig.getIntByKey(key);
    }

    public static void clearPushNum(String key) {
        BdConfig.setIntByKey(key, 0);
    }
}
