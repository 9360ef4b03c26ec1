/*
 * Builds one shared Retrofit on the first getInstance call, first writing client, appName and
 * version into ProviderPool's map, then using the base URL chosen by getBaseUrl. reset clears it
 * along with OkHttpClientFactory's client so the next call builds both again.
 */
package com.bradedor.net.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bradedor.net.api.provider.ProviderPool;
import com.bradedor.net.pension.net.url.Links;
import com.bradedor.net.sdk.net.okhttp.OkHttpClientFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 应用的 Retrofit：Gson 解析，RxJava 适配，OkHttpClientFactory 的 client。
 * 服务地址为 Links.getHttpUrl()，设置了系统属性 api.base.url 时用该地址。
 */
public class RetrofitSingleton {

    public static final String BASE_URL_PROPERTY = "api.base.url";

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance(Context context) {
        if (retrofit == null) {
            // The parameters are written only on this first build; later calls with another
            // context change nothing.
            putClientParams(context);
            retrofit = getRetrofitBuilder().baseUrl(getBaseUrl()).build();
        }
        return retrofit;
    }

    /**
     * 配好 client、解析与适配的新 Builder，由调用方设置 baseUrl。
     */
    public static Retrofit.Builder getRetrofitBuilder() {
        // Each call returns a new Builder, so a caller may set another base URL without touching
        // the shared instance.
        return new Retrofit.Builder()
                .client(OkHttpClientFactory.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    /**
     * 丢弃已建的 Retrofit 与 OkHttpClient（登录用户变化时），下次 getInstance 重新创建。
     */
    public static synchronized void reset() {
        retrofit = null;
        OkHttpClientFactory.reset();
    }

    private static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        // An unset or empty property falls back to Links.getHttpUrl().
        return TextUtils.isEmpty(url) ? Links.getHttpUrl() : url;
    }

    /**
     * HeadUtils 读取的 client、version、appName。
     */
    private static void putClientParams(Context context) {
        ProviderPool.getParamMap().put("client", "android");
        // client is written even without a context; appName and version need one.
        if (context == null) {
            return;
        }
        ProviderPool.getParamMap().put("appName", context.getPackageName());
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (version != null) {
                ProviderPool.getParamMap().put("version", version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version entry is not written and startup goes on.
            e.printStackTrace();
        }
    }
}
