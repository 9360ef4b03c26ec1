package com.bradedor.net.pension.net.service;

import com.bradedor.net.pension.net.model.WxToken;
import com.bradedor.net.pension.net.model.WxUserInfo;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 *  微信
 */
public interface WXService {
    /**
     * 获取微信token
     *
     * @param map
     * @return
     */
    @GET("/sns/oauth2/access_token")
    rx.Observable<WxToken> getWxToken(@QueryMap Map<String, String> map);

    /**
     * 获取微信用户信息
     *
     * @param map
     * @return
     */
    @GET("/sns/userinfo")
    rx.Observable<WxUserInfo> getWxUserInfo(@QueryMap Map<String, String> map);
}
