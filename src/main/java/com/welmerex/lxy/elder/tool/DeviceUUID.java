package com.welmerex.lxy.elder.tool;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A random id made on first use and kept in the app's preferences, so it stays the same for
 * this installation.
 */
public class DeviceUUID {

    private static final String KEY_DEVICE_UUID = "KEY_DEVICE_UUID";

    public static synchronized String getDeviceUUID(Context context) {
        PreferenceUtil prefs = PreferenceUtil.getInstance(context);
        String uuid = prefs.getString(KEY_DEVICE_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }
}
