/*
 * Replaces every "php/" with "php" in the URL of requests containing the address URLFactory
 * returns for "Release" via getSecondSell, and forwards each request. The replaceAll pattern has
 * no regex metacharacters, so it matches literally.
 */
package com.bradedor.net.sdk.net.okhttp.interceptor;

import com.bradedor.net.pension.net.url.URLFactory;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlInterceptor implements Interceptor {
    private Logger logger = Logger.getLogger(UrlInterceptor.class.getSimpleName());

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        final String releaseUrl = URLFactory.produceUrl("Release").getSecondSell() ;
        String url = request.url().toString();
        if (url.contains(releaseUrl)) {
            url = url.replaceAll("php/", "php");
        }
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
