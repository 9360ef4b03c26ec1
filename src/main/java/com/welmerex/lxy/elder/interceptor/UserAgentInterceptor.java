/*
 * OkHttp interceptor that supplies a User-Agent for requests that have none. The value is a static
 * field shared by all instances, so each constructor call and setUserAgent overwrite it for every
 * interceptor. The no-argument constructor takes the http.agent system property, or OkHttp's
 * default.
 */
package com.welmerex.lxy.elder.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.Version;

/**
 * Okhttp拦截器，设置用户的UserAgent
 */

public class UserAgentInterceptor implements Interceptor {

    private static final String TAG = "UserAgentInterceptor";
    private static final boolean DEBUG = true;
    private static String userAgent;
    protected Logger logger = Logger.getLogger(TAG);


    public UserAgentInterceptor() {
        this.userAgent = defaultUserAgent();
    }


    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (DEBUG)
            logger.config("intercept() called with: userAgent = [" + userAgent + "]");
        Request originalRequest = chain.request();
        String originUserAgent = originalRequest.header("User-Agent");
        // Only a request with a missing or empty User-Agent gets it and the fixed client header;
        // one that already has a User-Agent passes through without either.
        if (TextUtils.isEmpty(originUserAgent)) {
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .header("X-House365-Client","app_channel=%E8%85%BE%E8%AE%AF;phone=13800000000;deviceid=000000000000000;sign=YOUR_SIGN_HERE")
                    .build();
            return chain.proceed(requestWithUserAgent);
        } else {
            return chain.proceed(originalRequest);
        }
    }

    public static void setUserAgent(String userAgent) {
        UserAgentInterceptor.userAgent = userAgent;
    }

    private String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        if (DEBUG)
            logger.config("defaultUserAgent() called with: " + System.getProperty("http.agent"));
        // toHumanReadableAscii strips characters that are not valid in an ASCII header value; when
        // the property is unset, OkHttp's own version string is used.
        return agent != null ? Util.toHumanReadableAscii(agent) : Version.userAgent();
    }

}
