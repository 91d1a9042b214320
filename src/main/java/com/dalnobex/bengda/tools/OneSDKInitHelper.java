package com.dalnobex.bengda.tools;

import android.text.TextUtils;

import com.dalnobex.bengda.config.BdConfig;

import java.util.UUID;

/**
 * Device id sent on login. The push SDK that issued it is absent, so a random id is made once and
 * kept in the preference BdConfig.DEVICE_ID, where UserHttpManager.updateUserDeviceId reads it.
 */
public class OneSDKInitHelper {

    public static String getDevicesId() {
        String deviceId = BdConfig.getStringByKey(BdConfig.DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            BdConfig.setStringByKey(BdConfig.DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
