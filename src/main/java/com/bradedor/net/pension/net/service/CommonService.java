package com.bradedor.net.pension.net.service;

import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.CustomerBean;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.IntimateBean;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.model.QueryTnRoot;
import com.bradedor.net.pension.net.model.UpgradeRoot;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 通用
 */
public interface CommonService {
    /**
     * 创建订单
     * @param requestBody
     * @return
     */
    @POST("/platform-web/app/createOrder")
    rx.Observable<HttpResult<Order>> createOrder(@Body RequestBody requestBody);

    /**
     * 意见反馈
     * @param requestBody
     * @return
     */
    @POST("/platform-web/app/suggest")
    rx.Observable<BaseRoot> feedBack(@Body RequestBody requestBody);

    /**
     *
     * 退出登陆
     * @return
     */
    @GET("/platform-web/users/logout")
    rx.Observable<BaseRoot> quitLogin();

    /**
     * 查询紧急联系人 ,亲密关系 ,常联系人
     * @param map
     */
    @GET("/platform-web/users/searchUser")
    rx.Observable<HttpResult<IntimateBean>> searchIntimate(@QueryMap Map<String, String> map);

    /**
     * 添加紧急联系人 ,亲密关系 ,常联系人
     * @param requestBody
     */
    @POST("/platform-web/app/addProMem")
    rx.Observable<HttpResult<CustomerBean>> addFrequenceContact(@Body RequestBody requestBody);

    /**
     * 查询紧急联系人 ,亲密关系 ,常联系人
     * @param map
     */
    @GET("/platform-web/users/getRelaUser")
    Call<HttpResult<List<IntimateBean>>> queryIntimateList(@QueryMap Map<String, String> map);

    /**
     * 查询订单列表
     * @param map
     */
    @GET("/platform-web/app/listOrders")
    Call<HttpResult<List<Order>>> queryOrderList(@QueryMap Map<String, String> map);

    /**
     * 查询支付结果
     * @param requestBody
     * @return
     */
    @POST("/platform-web/pay/orderQuery")
    rx.Observable<QueryTnRoot> queryPayResult(@Body RequestBody requestBody);

    /**
     * 检查版本更新
     * @return
     */
    @GET("/platform-web/app/checkVersion")
    Call<UpgradeRoot> queryUpgrade();

    /**
     * Cancels the order named by guid, sent as the query parameter "guid". Retrofit leaves the
     * parameter out when guid is null, so the request then carries no order id.
     */
    @GET("/platform-web/app/cancleOrder")
    rx.Observable<BaseRoot> cancelOrder(@Query("guid")String guid);

    /**
     * Takes no parameters. It returns the same CustomerBean type that addFrequenceContact and
     * modifyFrequenceContact return, here as a list inside HttpResult.
     */
    @GET("/platform-web/app/listProMem")
    rx.Observable<HttpResult<List<CustomerBean>>> frequenceContact();

    /**
     * 查询订单状态
     * @param requestBody
     * @return
     */
    @POST("/platform-web/pay/verifyAppData")
    rx.Observable<QueryTnRoot> verifyPayResult(@Body RequestBody requestBody);


    @POST("/platform-web/app/modifyProMem")
    rx.Observable<HttpResult<CustomerBean>> modifyFrequenceContact(@Body RequestBody requestBody);

}
