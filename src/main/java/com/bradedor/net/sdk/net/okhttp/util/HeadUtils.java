/*
 * Builds one header string of NAME=value pairs read from the shared ProviderPool parameter map,
 * with every pair, including the last, followed by a semicolon.
 */
package com.bradedor.net.sdk.net.okhttp.util;

import android.text.TextUtils;

import com.bradedor.net.api.provider.ProviderPool;

public class HeadUtils {
    public static String buildHeader(){
        StringBuilder sb = new StringBuilder();
        // Only userId and token are checked with isEmpty, so only they fall back to an empty
        // value; the other entries are concatenated as-is, and a missing one appears as the text
        // "null".
        sb.append("CUSTOM_ID="+(TextUtils.isEmpty(ProviderPool.getParamMap().get("userId"))?"":ProviderPool.getParamMap().get("userId"))).append(";")
                .append("ACCESS_TOKEN="+(TextUtils.isEmpty(ProviderPool.getParamMap().get("token"))?"":ProviderPool.getParamMap().get("token"))).append(";")
                .append("SOURCE_TYPE="+ProviderPool.getParamMap().get("client")).append(";")
                .append("DEVICE_ID="+ProviderPool.getParamMap().get("deviceId")).append(";")
                .append("VERSON="+ProviderPool.getParamMap().get("version")).append(";")
                .append("APP_NAME="+ProviderPool.getParamMap().get("appName")).append(";");
        return sb.toString();
    }
}
