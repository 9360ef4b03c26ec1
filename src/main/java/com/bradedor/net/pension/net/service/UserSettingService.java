package com.bradedor.net.pension.net.service;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.Message;
import com.bradedor.net.pension.net.model.ModifyUserBaseRoot;
import com.bradedor.net.pension.net.model.PersonRoot;
import com.bradedor.net.pension.net.model.StewardBean;
import com.bradedor.net.pension.net.model.TripRoot;
import com.bradedor.net.pension.net.model.UserSettingRoot;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 用户设置
 */
public interface UserSettingService {
    /**
     * 查询行程
     * @param map
     * @return
     */
    @GET("/platform-web/app/listTrips")
    Call<TripRoot> queryTrips(@QueryMap Map<String, String> map);

    /**
     * 获取消息
     * @param map
     * @return
     */
    @GET("/platform-web/users/getMyMessage")
    Call<Message> personMsg(@QueryMap Map<String, String> map);

    /**
     * 查询联系人
     * @param map
     * @return
     */
    @GET("/platform-web/users/listContact")
    Call<PersonRoot> queryEmergencyContact(@QueryMap Map<String, String> map);

    /**
     * 查询联系人
     *
     * @return
     */
    @GET("/platform-web/users/listContact")
    Call<PersonRoot> queryContacts();

    /**
     * 删除联系人
     * @param map
     * @return
     */
    @GET("/platform-web/users/deleteContact")
    rx.Observable<CommonRoot> deleteContact(@QueryMap Map<String, String> map);

    /**
     * 修改联系人
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/modifyContact")
    rx.Observable<CommonRoot> modifyContact(@Body RequestBody requestBody);

    /**
     * 添加联系人
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/addContact")
    rx.Observable<CommonRoot> addContact(@Body RequestBody requestBody);

    /**
     * 修改用户信息
     * @param requestBody
     * @return
     */
    @Headers({"Content-type: application/json;charset=utf-8"})
    @POST("/platform-web/users/modifyUser")
    rx.Observable<UserSettingRoot> modifyUserInfo(@Body RequestBody requestBody);

    /**
     * 修改用户信息
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/modifyUser")
    rx.Observable<ModifyUserBaseRoot> modifyUser(@Body RequestBody requestBody);

    /**
     * 唯一管家信息
     * @param map
     */

    @GET("/platform-web/app/detailSteward")
    rx.Observable<HttpResult<StewardBean>> stewardDetail(@QueryMap Map<String, String> map);
}
