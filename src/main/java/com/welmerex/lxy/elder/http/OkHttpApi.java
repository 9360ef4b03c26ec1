/*
 * Wraps the app's Retrofit service interfaces behind one object built from the application. The
 * constructor creates five services from the shared Retrofit singleton and a sixth from a second
 * Retrofit with its own base URL; the getters and setters expose or swap them. Most methods run a
 * call synchronously with execute() and return the parsed body, so they must be called off the
 * main thread. phoneLogin and queryUserCenterData instead map the reply through HttpResultFunc,
 * which unwraps HttpResult or raises ApiException. They then hand the stream to toSubscribe, which
 * runs the request on the io scheduler and delivers results to the subscriber on the main thread.
 */
package com.welmerex.lxy.elder.http;

import android.text.TextUtils;

import com.bradedor.net.api.RetrofitSingleton;
import com.bradedor.net.pension.net.exception.ApiException;
import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.ArticleComment;
import com.bradedor.net.pension.net.model.ArticlesClassic;
import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.CategoryRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.IntimateBean;
import com.bradedor.net.pension.net.model.Message;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.model.PersonRoot;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.model.RecommendBean;
import com.bradedor.net.pension.net.model.TripRoot;
import com.bradedor.net.pension.net.model.UpgradeRoot;
import com.bradedor.net.pension.net.model.UserCenterBean;
import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.model.WearableBean;
import com.bradedor.net.pension.net.service.CommonService;
import com.bradedor.net.pension.net.service.HomeService;
import com.bradedor.net.pension.net.service.LoginService;
import com.bradedor.net.pension.net.service.UploadImageService;
import com.bradedor.net.pension.net.service.UserSettingService;
import com.bradedor.net.pension.net.service.WXService;
import com.welmerex.lxy.elder.MyApplication;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OkHttpApi {
    /**
     * Used only by HttpResultFunc, to reach userProfile when the server answers with code 2.
     */
    private MyApplication mApplication;
    private Retrofit retrofit, wxRetrofit;
    private HomeService service;//retrofit封装的接口实例
    private LoginService loginService;
    private UserSettingService userSettingService;
    private UploadImageService uploadImageService;
    private CommonService commonService;
    private WXService wxService;

    public OkHttpApi(MyApplication application) {
        this.mApplication = application;
        retrofit = RetrofitSingleton.getInstance(application.getApplicationContext());
        // Built from the builder that RetrofitSingleton hands out, but with its own base URL, so
        // wxService requests go to that host and not to the main one.
        wxRetrofit = RetrofitSingleton.getRetrofitBuilder()
                .baseUrl("https://api.weixin.qq.com")
                .build();
        service = retrofit.create(HomeService.class);
        loginService = retrofit.create(LoginService.class);
        userSettingService = retrofit.create(UserSettingService.class);
        uploadImageService = retrofit.create(UploadImageService.class);
        commonService = retrofit.create(CommonService.class);
        wxService = wxRetrofit.create(WXService.class);
    }

    public WXService getWxService() {
        return wxService;
    }

    public void setWxService(WXService wxService) {
        this.wxService = wxService;
    }

    public CommonService getCommonService() {
        return commonService;
    }

    public void setCommonService(CommonService commonService) {
        this.commonService = commonService;
    }

    public HomeService getService() {
        return service;
    }

    /**
     * Replacing service changes the instance used by every later HomeService-backed method here,
     * including the asynchronous queryUserCenterData.
     */
    public void setService(HomeService service) {
        this.service = service;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public void setLoginService(LoginService loginService) {
        this.loginService = loginService;
    }

    public UploadImageService getUploadImageService() {
        return uploadImageService;
    }

    public void setUploadImageService(UploadImageService uploadImageService) {
        this.uploadImageService = uploadImageService;
    }

    public UserSettingService getUserSettingService() {
        return userSettingService;
    }

    public void setUserSettingService(UserSettingService userSettingService) {
        this.userSettingService = userSettingService;
    }

    /**
     * 获取验证码
     * @param mobile
     * @return
     * @throws IOException
     */
    public BaseRoot getVerifyCode(String mobile) throws  IOException{
        // escape quotes so the number cannot break out of the JSON string
        String safeMobile = mobile == null ? null : mobile.replace("\\", "\\\\").replace("'", "\\'");
        // The JSON is assembled by hand with single quotes, so a mobile of a'b becomes
        // {'phone':'a\'b'}; a null mobile is written as the text null inside the quotes, because
        // string concatenation prints null.
        String json = "{'phone':'"+safeMobile+"'}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Call<BaseRoot> call = loginService.getVerifyCode(body);
        // execute() blocks the calling thread until the reply arrives and throws IOException on
        // network failure; Retrofit's body() is null for an unsuccessful HTTP status, so callers
        // must check the result for null.
        Response<BaseRoot> response = call.execute();
        return response.body();
    }

    /**
     * 版本更新
     * @return
     * @throws IOException
     */
    public UpgradeRoot queryUpgrade() throws IOException{
        Call<UpgradeRoot> call = commonService.queryUpgrade();
        Response<UpgradeRoot> response = call.execute();
        return response.body();
    }


    /**
     * The subscriber gets the unwrapped UserInfo in onNext, or an ApiException or network error in
     * onError, both on the main thread.
     */
    public void phoneLogin(Subscriber<UserInfo> subscriber, RequestBody body)  {

        // map is applied before toSubscribe adds observeOn, so HttpResultFunc, including the
        // re-login side effect for code 2, runs off the main thread.
        Observable observable = loginService.phoneLogin(body).map(new HttpResultFunc<UserInfo>());
        toSubscribe(observable, subscriber);

    }

    /**
     * Order matters: subscribeOn moves the request itself onto io, while observeOn only affects
     * operators after it, so only the subscriber's callbacks land on the main thread.
     */
    private <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Turns the server envelope into its payload: only code 1 yields data, and every other code
     * ends in an ApiException, which the Rx chain delivers to onError.
     */
    private class HttpResultFunc<T> implements Func1<HttpResult<T>, T> {

        @Override
        public T call(HttpResult<T> httpResult) {
            if (httpResult.getCode() == 1) {
                return httpResult.getData();
            } else if (httpResult.getCode() == 2) {
                // Code 2 clears the stored user and starts a re-login, but the method still falls
                // through to the throw below, so the subscriber also sees onError.
                mApplication.userProfile.setUserInfo(null);
                mApplication.userProfile.reLogin();
            }
            // For example, code 0 with an empty msg throws ApiException("加载失败"), while code 0 with
            // msg "x" throws with "x".
            if (!TextUtils.isEmpty(httpResult.getMsg())) {
                throw new ApiException(httpResult.getMsg());
            } else {
                throw new ApiException("加载失败");
            }

        }
    }

    /**
     * Like the other query methods below, this blocks the calling thread and returns null when the
     * HTTP response is unsuccessful.
     */
    public Message queryMessageData(Map<String, String> queryMap) throws IOException {
        Call<Message> call = userSettingService.personMsg(queryMap);
        Response<Message> response = call.execute();
        return response.body();
    }

    public TripRoot queryTripData(Map<String, String> queryMap) throws IOException {
        Call<TripRoot> call = userSettingService.queryTrips(queryMap);
        Response<TripRoot> response = call.execute();
        return response.body();
    }

    public PersonRoot queryPersonData() throws IOException {
        Call<PersonRoot> call = userSettingService.queryContacts();
        Response<PersonRoot> response = call.execute();
        return response.body();
    }

    /**
     * 首页推荐内容
     *
     * @param queryMap
     * @return
     * @throws IOException
     */
    public HttpResult<RecommendBean> getHomeRecommend(Map<String, String> queryMap) throws IOException {
        // No HttpResultFunc is applied on these synchronous calls, so the caller gets the raw
        // envelope and must check its code and data itself.
        Call<HttpResult<RecommendBean>> call = service.getHomeRecommend(queryMap);
        Response<HttpResult<RecommendBean>> response = call.execute();
        return response.body();
    }

    /**
     * 类别列表
     *
     * @param queryMap
     * @return
     */
    public CategoryRoot getCategoryList(Map<String, String> queryMap) throws IOException {
        Call<CategoryRoot> call = service.getCategoryList(queryMap);
        Response<CategoryRoot> response = call.execute();
        return response.body();
    }


    public HttpResult<List<ArticleComment>> getArticleComment(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<List<ArticleComment>>> call = service.getArticleComments(queryMap);
        Response<HttpResult<List<ArticleComment>>> response = call.execute();
        return response.body();
    }

    /**
     * 我的访问
     *
     * @param queryMap
     * @return
     */
    public HttpResult<List<Article>> getMySubscribe(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<List<Article>>> call = service.getMySubscribe(queryMap);
        Response<HttpResult<List<Article>>> response = call.execute();
        return response.body();
    }

    public void queryUserCenterData(Subscriber<UserCenterBean> subscriber) throws IOException {
        // No request is made until toSubscribe subscribes, so network failures reach the
        // subscriber's onError rather than being thrown from this method.
        Observable observable = service.queryUserCenterData().map(new HttpResultFunc<UserCenterBean>());
        toSubscribe(observable, subscriber);
    }

    /**
     * 亲密列表
     * @param queryMap
     * @return
     */
    public HttpResult<List<IntimateBean>> queryIntimateList(Map<String, String> queryMap) throws IOException {
        // Served by commonService, as are queryUpgrade and queryOrderList, so swapping the
        // HomeService instance does not affect it.
        Call<HttpResult<List<IntimateBean>>> call = commonService.queryIntimateList(queryMap);
        Response<HttpResult<List<IntimateBean>>> response = call.execute();
        return response.body();
    }
    /**
     * 推文列表
     * @param queryMap
     * @return
     */
    public HttpResult<ArticlesClassic> getArticles(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<ArticlesClassic>> call = service.getArticles(queryMap);
        Response<HttpResult<ArticlesClassic>> response = call.execute();
        return response.body();
    }

    /**
     * 项目列表
     * @param queryMap
     * @return
     */
    public HttpResult<List<ProjectBean>> getProjects(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<List<ProjectBean>>> call = service.getProjects(queryMap);
        Response<HttpResult<List<ProjectBean>>> response = call.execute();
        return response.body();
    }

    /**
     * 查询自己的设备列表
     * @param queryMap
     * @return
     */
    public HttpResult<List<WearableBean>> queryDeviceList(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<List<WearableBean>>> call = service.queryDeviceList(queryMap);
        Response<HttpResult<List<WearableBean>>> response = call.execute();
        return response.body();
    }

    /**
     * 我的订单
     * @param queryMap
     * @return
     */
    public HttpResult<List<Order>> queryOrderList(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<List<Order>>> call = commonService.queryOrderList(queryMap);
        Response<HttpResult<List<Order>>> response = call.execute();
        return response.body();
    }

    /**
     * 我的收藏
     * @param queryMap
     * @return
     */
    public HttpResult<List<Article>> getArticleCollection(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<List<Article>>> call = service.getArticleCollection(queryMap);
        Response<HttpResult<List<Article>>> response = call.execute();
        return response.body();
    }

    /**
     *项目收藏
     * @param queryMap
     * @return
     */
    public HttpResult<List<ProjectBean>> getProjectCollection(Map<String, String> queryMap) throws IOException {
        Call<HttpResult<List<ProjectBean>>> call = service.getProjectCollection(queryMap);
        Response<HttpResult<List<ProjectBean>>> response = call.execute();
        return response.body();
    }

    /**
     * 查询紧急联系人
     * @param queryMap
     * @return
     * @throws IOException
     */
    public PersonRoot queryEmergencyContact(Map<String, String> queryMap) throws IOException {
        // Goes through userSettingService, like the message, trip and contact queries above.
        Call<PersonRoot> call = userSettingService.queryEmergencyContact(queryMap);
        Response<PersonRoot> response = call.execute();
        return response.body();
    }
}
