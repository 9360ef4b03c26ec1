package com.bradedor.net.sdk.net.okhttp.util;

import android.text.TextUtils;

import com.bradedor.net.api.provider.ProviderPool;

public class HeadUtils {
    public static String buildHeader(){
        StringBuilder sb = new StringBuilder();
        sb.append("CUSTOM_ID="+(TextUtils.isEmpty((CharSequence) ProviderPool.getParamMap().get("userId"))?"":(String) ProviderPool.getParamMap().get("userId"))).append(";")
                .append("ACCESS_TOKEN="+(TextUtils.isEmpty((CharSequence) ProviderPool.getParamMap().get("token"))?"":(String) ProviderPool.getParamMap().get("token"))).append(";")
                .append("SOURCE_TYPE="+(String) ProviderPool.getParamMap().get("client")).append(";")
                .append("DEVICE_ID="+(String) ProviderPool.getParamMap().get("deviceId")).append(";")
                .append("VERSON="+(String) ProviderPool.getParamMap().get("version")).append(";")
                .append("APP_NAME="+(String) ProviderPool.getParamMap().get("appName")).append(";");
        return sb.toString();
    }
}
