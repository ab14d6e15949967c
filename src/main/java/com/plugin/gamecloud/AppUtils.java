/*
 * Returns a per-install device identifier. The first call generates a random UUID and stores it in
 * shared preferences, so every later call returns the same value.
 */
package com.plugin.gamecloud;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class AppUtils {

    public static String getDeviceID(Context context) {
        String deviceId = SharePreUtils.getString(context, "deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharePreUtils.putString(context, "deviceId", deviceId);
        }
        return deviceId;
    }
}
