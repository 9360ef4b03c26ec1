package com.bradedor.net.pension.net.service;

import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.LoginBaseRoot;
import com.bradedor.net.pension.net.model.PublicKey;
import com.bradedor.net.pension.net.model.UserInfo;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 登陆
 */
public interface LoginService {
    /**
     * 手机号登陆
     *
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/phoneLogin")
    rx.Observable<HttpResult<UserInfo>> phoneLogin(@Body RequestBody requestBody);

    /**
     * 获取验证码
     *
     * @param requestBody
     * @return
     */
    @POST("/platform-web/app/initCode")
    Call<BaseRoot> getVerifyCode(@Body RequestBody requestBody);

    /**
     * 查询公钥
     *
     * @return
     */
    @GET("/platform-web/app/publickey")
    rx.Observable<PublicKey> queryPublicKey();

    /**
     * 用手机号注册
     *
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/register")
    rx.Observable<LoginBaseRoot> register(@Body RequestBody requestBody);

    /**
     * 第三方登陆
     *
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/thirdLogin")
    rx.Observable<HttpResult<UserInfo>> thirdLogin(@Body RequestBody requestBody);

    /**
     * 第三方注册
     *
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/thirdRegister")
    rx.Observable<HttpResult<UserInfo>> thirdRegister(@Body RequestBody requestBody);
}
