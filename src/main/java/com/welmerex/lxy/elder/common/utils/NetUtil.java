/*
 * Answers whether the device has a connected active network, using the ConnectivityManager of the
 * application context.
 */
package com.welmerex.lxy.elder.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * True when an active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which also counts as offline.
        return info != null && info.isConnected();
    }
}
