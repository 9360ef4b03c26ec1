/*
 * Lazily builds one process-wide OkHttpClient and hands the same instance to every caller until
 * reset drops it. Interceptors run in the order they are added: each request gets its user agent
 * first, then the per-request client header, then URL rewriting and signing, and the retry step
 * sees the final request.
 */
package com.bradedor.net.sdk.net.okhttp;

import com.bradedor.net.sdk.net.okhttp.interceptor.EncryptInterceptor;
import com.bradedor.net.sdk.net.okhttp.interceptor.RetryInterceptor;
import com.bradedor.net.sdk.net.okhttp.interceptor.UrlInterceptor;
import com.bradedor.net.sdk.net.okhttp.util.HeadUtils;
import com.welmerex.lxy.elder.interceptor.UserAgentInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 共享的 OkHttpClient：设置 UserAgent、带上公共参数头、改写与签名 URL，失败时按重试策略重发。
 * RetryInterceptor 重发时也以此 client 为模板。
 */
public class OkHttpClientFactory {

    /** 公共参数头，值为 HeadUtils.buildHeader()。 */
    public static final String HEADER_CLIENT = "X-App-Client";

    private static OkHttpClient client;

    /**
     * synchronized, so two threads calling at the same time cannot each build a separate client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new UserAgentInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // read at request time, so a login or logout applies to the next request
                            return chain.proceed(chain.request().newBuilder()
                                    .header(HEADER_CLIENT, HeadUtils.buildHeader()).build());
                        }
                    })
                    .addInterceptor(new UrlInterceptor())
                    .addInterceptor(new EncryptInterceptor())
                    .addInterceptor(new RetryInterceptor())
                    .build();
        }
        return client;
    }

    /**
     * 丢弃已建的 client，下次 getClient() 重新创建。
     */
    public static synchronized void reset() {
        // Code that already holds the old client keeps using it; only later getClient calls get
        // the rebuilt one.
        client = null;
    }
}
