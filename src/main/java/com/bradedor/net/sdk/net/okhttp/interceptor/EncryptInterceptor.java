/*
 * Adds a timestamped signature to requests that target the configured REST base address and name a
 * service from a fixed list, then passes the request on down the OkHttp chain. intercept gets the
 * service name from extractServiceName, signs the existing query plus a signTime parameter through
 * HttpUrlUtils.getSign, and appends both signTime and sign to the URL. Every other request goes on
 * with its URL unchanged.
 */
package com.bradedor.net.sdk.net.okhttp.interceptor;

import android.text.TextUtils;

import com.bradedor.net.sdk.net.okhttp.util.HttpUrlUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 参数加密拦截器
 *
 */
public class EncryptInterceptor implements Interceptor {

    private String apiUrl = "http://api.example/cm-web/rest/interface/";
    /**
     * This is searched with indexOf, so a service name matches wherever it appears in the string,
     * including inside a longer entry.
     */
    private String signedServices = "CommentHouse;HouseCommentReply;HouseCommentReplyList;CommentReport;" +
            "HouseCommentReplyPraise;GetUserCreditsInfo;GetUserBillList;RecordUserInvitation";

    private Logger logger = Logger.getLogger(EncryptInterceptor.class.getSimpleName());

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // When the URL has no '?', indexOf returns -1, and the +1 makes the query the whole URL.
        String query = url.substring(url.indexOf("?") + 1);

        logger.log(Level.INFO,"curl" + url);
        if (url.indexOf(apiUrl) != -1) {//匹配到REST路径
            StringBuffer sb = new StringBuffer("");
            String serviceName = extractServiceName(url);
            if (!TextUtils.isEmpty(serviceName) && this.signedServices.indexOf(serviceName) != -1) {
                long signTime = System.currentTimeMillis();
                // The same signTime value goes into the signed text and into the appended URL
                // parameter.
                sb.append(query).append("&signTime=").append(signTime);
                String localSign = HttpUrlUtils.getSign(sb.toString());
                // If the signature is empty, the URL is left unsigned.
                if (!TextUtils.isEmpty(localSign)) {
                    sb.delete(0, sb.length());
                    url = sb.append(url).append("&signTime=").append(signTime).append("&sign=").append(localSign).toString();//拼接url
                }
            }
        }
        Request newRequest = request.newBuilder().url(url).build();
        return chain.proceed(newRequest);
    }

    private String extractServiceName(String url) {
        String serviceName = "";
        // Returns an empty string when the URL has no serviceName parameter, and the caller then
        // skips signing.
        if (!TextUtils.isEmpty(url) && url.indexOf("serviceName=") != -1) {
            //假设现在url=http://.....&serviceName=commentHouse&followId=1,我们的目的是截取commentHouse
            String param = url.substring(url.indexOf("serviceName="));//param=serviceName=CommentHouse&followId=1
            //如果还有其他参数,则需要取出serviceName=commentHouse
            serviceName = (param.indexOf("&") != -1) ? param.substring(param.indexOf("=") + 1, param.indexOf("&")) : param.substring(param.indexOf("=") + 1);
        }
        return serviceName;
    }
}
