/*
 * Turns non-2xx responses and I/O failures into exceptions, and resends failed GET requests
 * through a fresh client. intercept catches each failure and passes GET requests to retryRequest.
 * retryRequest reads the X-OkHttp-Retry header of the failed request and loads its counts into a
 * DefaultRetryPolicy. It then decides by error type whether to give up, wait or resend, and writes
 * the updated counts back into that header on the resent request. That header is the only state
 * carried between attempts.
 */
package com.bradedor.net.sdk.net.okhttp.interceptor;

import com.bradedor.net.sdk.net.okhttp.HttpException;
import com.bradedor.net.sdk.net.okhttp.OkHttpClientFactory;
import com.bradedor.net.sdk.net.okhttp.retry.DefaultRetryPolicy;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

/**
 * 重发请求拦截器
 */
public class RetryInterceptor implements Interceptor {

    public Logger logger = Logger.getLogger("RetryInterceptor");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            try {
                response = chain.proceed(request);
                //状态码异常, 抛出异常
                int statusCode = response.code();
                // HttpException is an IOException, so any non-2xx status, 3xx included, jumps to
                // the catch below with response still set.
                if (statusCode < 200 || statusCode > 299) {
                    throw new HttpException(response);
                }
                return response;
            } catch (IOException e) {
                // Only GET requests are resent. For any other method a non-2xx response is
                // returned as is, and a failure before any response leaves response null for the
                // finally block.
                if (request.method().equals("GET")) {
                    if (response != null) {
                        response.close();
                    }
                    response = retryRequest(chain, e);
                }
                return response;
            }
        } finally {
            // response is null here only when no response was ever obtained. The 520 exception
            // thrown here replaces whatever exception was propagating, including one from
            // retryRequest.
            if (response == null) {
                //留作日志
                response = new Response.Builder().protocol(Protocol.HTTP_1_1).code(520).message("Unknown Error").request(request).build();
                throw new HttpException(response);
            }
        }
    }

    /**
     * 获取请求重试策略中的超时时间(毫秒); 重试次数(次)
     */
    private Response retryRequest(Chain chain, IOException e) throws IOException {
        Request request = chain.request();
        String exception = null;        //异常信息: Time Out; Dns Fail; Server Error; Client Error;

        String retryHeader = request.header("X-OkHttp-Retry");
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy();

        // Example: "Time Out; time-out=500; retry-count=0" yields count 0 and timeout 500. A first
        // attempt has no header, so both values start at 0.
        Map<String, String> headerMap = parseRetryHeader(retryHeader);//解析重试重试头
        int retryCount, timeOut;                                    //重试次数, 超时时间
        if (headerMap != null) {
            try {
                // A missing key passes null to parseInt, which throws NumberFormatException, so
                // the original failure is rethrown without a resend.
                retryCount = Integer.parseInt(headerMap.get("retry-count"));
                timeOut = Integer.parseInt(headerMap.get("time-out"));
                defaultRetryPolicy.setCurrentRetryCount(retryCount);//设置现在重试次数
                defaultRetryPolicy.setCurrentTimeoutMs(timeOut);
            } catch (NumberFormatException nfe) {
                throw e;
            }
        } else {
            retryCount = 0;
            timeOut = 0;
        }
        // Any IOException raised in this block, whether from the policy or from the give-up
        // throws, ends in the catch below instead of a resend.
        try {
            exception = e.getMessage();
            defaultRetryPolicy.retry(e);//判断是否可以重试

            /**
             * 服务端异常处理; 重发请求, 默认延时
             */
            if (e instanceof HttpException) {
                int statusCode = ((HttpException) e).getCode();
                // Example: Retry-After: 120 exceeds the 20 s limit, so the request is not resent,
                // while Retry-After: 10 sleeps 10 s and then resends. Statuses below 400 skip
                // every branch and are resent with no delay.
                if (statusCode >= 500) {
                    long waitSeconds = 5;   //默认延时
                    exception = "Server Error";
                    if (statusCode == 503) {
                        //服务端503错误码的时候, 服务端返回头部会携带信息, 声明延时时间等
                        Response errorResponse = ((HttpException) e).getResponse();
                        String retryAfter = errorResponse.header("Retry-After");
                        if (retryAfter != null) {   //延时时间
                            //Retry-After: Wed, 26 Dec 2007 14:31:16 GMT
                            waitSeconds = parseRetryAfter(retryAfter, errorResponse.header("Date"));
                        }
                        if (waitSeconds > 20) { //服务端等待观察, 设为20s之内
                            throw e;
                        }
                    } else if (statusCode == 504) { //网关超时
                        throw e;
                    }
                    try {
                        System.out.println("delay " + waitSeconds);
                        // This blocks the calling thread. An interrupt only shortens the wait, and
                        // the resend still goes ahead.
                        Thread.sleep(waitSeconds * 1000);
                    } catch (InterruptedException ex) {
                    }
                    exception = "Server Error";
                } else if (statusCode >= 400) {
                    exception = "Client Error"; // 4xx的错误, 重发无意义,不在监控之列.
                    throw e;
                }
                /**
                 * 其它网络异常处理
                 */
            } else if (e instanceof SocketTimeoutException) {
                exception = "Time Out";
            } else if (e instanceof UnknownHostException) {
                exception = "Dns Fail";
                // A DNS failure gives up when no non-loopback interface is up, and is resent
                // otherwise.
                if (!isNetworkConnected()) {
                    throw e;        //无网络可直接抛出
                }
            }
        } catch (IOException e2) {
            logger.warning("Give up retry : " + e2.getMessage());
            // A nonzero count read from the header marks a request that was already resent. In
            // that case the give-up is wrapped with a message in the header's own format.
            if (retryCount != 0) {
                String msg = String.format("%s;time-out=%s;retry-count=%s", exception, Integer.toString(timeOut), Integer.toString(retryCount));
                throw new IOException(msg, e2);
            } else {
                throw e2;
            }
        }

        /**
         * 重发请求; 更改请求头里X-OkHttp-Retry, 用新的client重新执行
         */
        e.printStackTrace();
        // The resend uses a copy of the factory's client, with the policy's timeout as the connect
        // timeout and OkHttp's own connection retry turned off. It executes synchronously on this
        // thread.
        OkHttpClient.Builder builder = OkHttpClientFactory.getClient().newBuilder();
        builder.connectTimeout(defaultRetryPolicy.getCurrentTimeout(), TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);
        request = request.newBuilder().header("X-OkHttp-Retry", String.format("%s; time-out=%s; retry-count=%s", exception,
                defaultRetryPolicy.getCurrentTimeout(), defaultRetryPolicy.getCurrentRetryCount())).build();
        return builder.build().newCall(request).execute();
    }

    /**
     * Returns seconds. An integer Retry-After is used directly; otherwise it is read as an HTTP
     * date minus the server Date, so 14:31:46 against 14:31:16 gives 30. Any failure falls back to
     * 5.
     */
    private static long parseRetryAfter(String retryAfter, String serverDate) {
        long delaySeconds;
        try {
            // Retry-After整数秒,直接转换
            delaySeconds = Integer.valueOf(retryAfter);
        } catch (NumberFormatException e) {
            try {
                // Retry-After time, delay=provide time-server time
                delaySeconds = (HttpDate.parse(retryAfter).getTime() - HttpDate.parse(serverDate).getTime()) / 1000;
            } catch (Exception e1) {
                // Default 5 s pause
                delaySeconds = 5;
            }
        }
        return delaySeconds;
    }

    /**
     * 解析重发头部
     */
    private static Map<String, String> parseRetryHeader(String retryHeader) {
        Map<String, String> headerMap = null;
        if (retryHeader != null && !"".equals(retryHeader)) {
            headerMap = new HashMap<String, String>();
            //Time Out; time-out=500; retry-count=0
            String[] retrys = retryHeader.split(";");
            // A part without '=', such as the leading label, is stored with an empty value. A
            // repeated key overwrites the earlier one.
            for (String retry : retrys) {
                String[] kvs = retry.split("=");
                String k = kvs.length >= 1 ? kvs[0] : null;
                String v = kvs.length >= 2 ? kvs[1] : null;
                if (k != null && !"".equals(k)) {
                    headerMap.put(k.trim(), (v == null) ? "" : v.trim());
                }
            }
        }
        return headerMap;
    }

    /**
     * Returns true once any interface is up and not loopback.
     */
    public static boolean isNetworkConnected() throws SocketException {
        // 检查网络连接，如果无网络可用，就不需要进行连网操作等
        boolean isNetworkAvailable = false;
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface current = interfaces.nextElement();
            if (current.isLoopback()) { // 本地loopback
                continue;
            }
            if (!current.isUp()) { // 未起用的网络
                continue;
            }
            System.out.println(current.getDisplayName() + " connected to network");
            isNetworkAvailable = true;
            break;
        }
        return isNetworkAvailable;
    }
}
