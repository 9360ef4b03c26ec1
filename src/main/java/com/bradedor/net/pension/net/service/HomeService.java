package com.bradedor.net.pension.net.service;

import com.bradedor.net.pension.net.model.APByCity;
import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.ArticleComment;
import com.bradedor.net.pension.net.model.ArticleInfoRoot;
import com.bradedor.net.pension.net.model.ArticlesClassic;
import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.CategoryRoot;
import com.bradedor.net.pension.net.model.CityRoot;
import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.ModuleConfig;
import com.bradedor.net.pension.net.model.PayRoot;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.model.ProjectDetailRoot;
import com.bradedor.net.pension.net.model.ProjectRoot;
import com.bradedor.net.pension.net.model.RecommendBean;
import com.bradedor.net.pension.net.model.SubscribeTag;
import com.bradedor.net.pension.net.model.UserCenterBean;
import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.model.WearableBean;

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
 * 界面
 */
public interface HomeService {
    /**
     * 获取App默认配置
     *
     * @param map
     * @return
     */
    @GET("/platform-web/app/config")
    rx.Observable<ModuleConfig> getAppConfig(@QueryMap Map<String, String> map);

    /**
     * 获取指定城市的养老机构
     *
     * @param map
     * @return
     */
    @GET("/platform-web/app/search")
    rx.Observable<HttpResult<APByCity>> getAPByCity(@QueryMap Map<String, String> map);

    /**
     * 获取文章信息
     *
     * @param map
     * @return
     */

    @GET("/platform-web/app/detailArticle")
    rx.Observable<ArticleInfoRoot> getArticleById(@QueryMap Map<String, String> map);

    /**
     * 获取文章列表
     *
     * @param map
     * @return
     */

    @GET("/platform-web/app/listArticles")
    Call<HttpResult<ArticlesClassic>> getArticles(@QueryMap Map<String, String> map);

    /**
     * 按分类获取文章列表
     *
     * @param map
     * @return
     */

    @GET("/platform-web/app/listArticles")
    rx.Observable<HttpResult<ArticlesClassic>> getArticleListByCategory(@QueryMap Map<String, String> map);

    /**
     * 获取文章评论
     *
     * @param map
     * @return
     */

    @GET("/platform-web/app/listComments")
    Call<HttpResult<List<ArticleComment>>> getArticleComment1(@QueryMap Map<String, String> map);

    /**
     * 获取文章收藏信息
     *
     * @param map
     * @return
     */

    @GET("/platform-web/users/myLikes")
    Call<HttpResult<List<Article>>> getArticleCollection(@QueryMap Map<String, String> map);

    /**
     * 获取分类
     *
     * @param map
     * @return
     */

    @GET("/platform-web/app/listCategories")
    Call<CategoryRoot> getCategoryList(@QueryMap Map<String, String> map);

    /**
     * 获取养老项目
     * @param map
     * @return
     */
    @GET("/platform-web/app/elder/getProjectsByCategory")
    rx.Observable<ProjectRoot> getCategoryResult(@QueryMap Map<String, String> map);

    /**
     * 获取城市列表
     * @return
     */
    @GET("/platform-web/app/listCities")
    rx.Observable<CityRoot> getCityList();

    /**
     * 获取首页推荐
     * @param map
     * @return
     */
    @GET("/platform-web/app/recommend")
    Call<HttpResult<RecommendBean>> getHomeRecommend(@QueryMap Map<String, String> map);

    /**
     * 获取我的订阅
     * @param map
     * @return
     */
    @GET("/platform-web/app/subscribe")
    Call<HttpResult<List<Article>>>getMySubscribe(@QueryMap Map<String, String> map);

    /**
     * 获取项目信息
     * @param map
     * @return
     */
    @GET("/platform-web/app/detailProject")
    rx.Observable<ProjectDetailRoot> getProjectById(@QueryMap Map<String, String> map);

    /**
     * 获取项目列表
     * @param map
     * @return
     */
    @GET("/platform-web/app/listProjects")
    rx.Observable<ProjectRoot>getProjectClassic(@QueryMap Map<String, String> map);

    /**
     * 获取项目收藏信息
     *
     * @param map
     * @return
     */

    @GET("/platform-web/users/myLikes")
    Call<HttpResult<List<ProjectBean>>> getProjectCollection(@QueryMap Map<String, String> map);

    /**
     * 获取项目列表
     *
     * @param map
     * @return
     */

    @GET("/platform-web/app/listProjects")
    Call<HttpResult<List<ProjectBean>>> getProjects(@QueryMap Map<String, String> map);
    /**
     * 获取订阅标签
     *
     * @return
     */

    @GET("/platform-web/app/listTags")
    rx.Observable<HttpResult<SubscribeTag>> getSubscribeTag();

    /**
     * 获取设备列表
     * @param map
     * @return
     */
    @GET("/platform-web/users/listDevice")
    Call<HttpResult<List<WearableBean>>> queryDeviceList(@QueryMap Map<String, String> map);

    /**
     * 微信和支付宝
     * @param requestBody
     */
    @POST("/platform-web/pay/payOrder")
    rx.Observable<PayRoot> queryPay(@Body RequestBody requestBody);

    /**
     * 获取个人中心接口
     * @return
     */
    @GET("/platform-web/users/personPage")
    rx.Observable<HttpResult<UserCenterBean>> queryUserCenterData();

    /**
     * 校验手机验证码
     * @param map
     * @return
     */
    @GET("/platform-web/app/validateCode")
    rx.Observable<CommonRoot> validateCode(@QueryMap Map<String, String> map);

    /**
     *
     * 评论文章
     * @param requestBody
     * @return
     */
    @POST("/platform-web/app/commentArticle")
    rx.Observable<CommonRoot> commentArticle(@Body RequestBody requestBody);

    /**
     *
     * 提交评论
     * @param requestBody
     * @return
     */
    @POST("/platform-web/app/evaluate")
    rx.Observable<CommonRoot> evaluate(@Body RequestBody requestBody);

    /**
     * 文章收藏
     * @param map
     * @return
     */
    @GET("/platform-web/app/like")
    rx.Observable<CommonRoot> subscribe(@QueryMap Map<String, String> map);

    /**
     * 取消收藏
     * @param map
     * @return
     */
    @GET("/platform-web/app/unLike")
    rx.Observable<CommonRoot> unsubscribe(@QueryMap Map<String, String> map);

    /**
     * 绑定手机号
     * @param requestBody
     * @return
     */
    @POST("/platform-web/users/modifyPhone")
    rx.Observable<HttpResult<UserInfo>> modifyBindMobile(@Body RequestBody requestBody);

    /**
     * The health data travels as URL query parameters, not as a body. Every value must already be
     * a String. Retrofit URL-encodes keys and values and throws IllegalArgumentException for a
     * null key or value, so leave an entry out rather than putting null. An empty map sends the
     * bare path with no query string.
     */
    @GET("/platform-web/app/elder/updateHealthData")
    rx.Observable<CommonRoot> updateHealthData(@QueryMap Map<String, String> map);


    /**
     * The same map rules apply: no null keys or values, and values are URL-encoded. The reply is
     * only a CommonRoot status, not the device list. A caller that needs the updated devices must
     * fetch them again through queryDeviceList.
     */
    @GET("/platform-web/users/manageDevice")
    rx.Observable<CommonRoot> manageDevice(@QueryMap Map<String, String> map);

    /**
     * 关注信息
     *
     * @return
     */
    @GET("/platform-web/app/likeTag")
    rx.Observable<BaseRoot> submitSubscribe(@Query("tagIds")String tagIds);

    /**
     * The reply is only a CommonRoot status and does not contain the new relation, so any view of
     * relations has to be reloaded after this call. A null key or value in the map makes Retrofit
     * throw before anything is sent.
     */
    @GET("/platform-web/users/buildRelation")
    rx.Observable<CommonRoot> addIntimate(@QueryMap Map<String, String> map);

    /**
     * Parameters appear in the URL in the map's iteration order. For example,
     * {"id":"5","status":"1"} in a LinkedHashMap gives "handleRelation?id=5&status=1", while a
     * HashMap may order them differently. Pass a LinkedHashMap when the order matters.
     */
    @GET("/platform-web/users/handleRelation")
    rx.Observable<CommonRoot> bindHandle(@QueryMap Map<String, String> map);

    /**
     * 标记消息已读
     * @return
     */
    @GET("/platform-web/users/readMsg")
    rx.Observable<CommonRoot> readMsg(@QueryMap Map<String, String> map);

    /**
     * 通知代付人
     * @return
     */
    @GET("/platform-web/app/notifyPayer")
    rx.Observable<CommonRoot> daifFu(@QueryMap Map<String, String> map);

    /**
     * 搜索项目
     * @param map
     * @return
     */
    @POST("/platform-web/app/elder/searchProject")
    rx.Observable<ProjectRoot>searchProject(@Body RequestBody map);
}
