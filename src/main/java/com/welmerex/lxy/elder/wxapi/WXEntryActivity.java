/*
 * Completes a WeChat sign-in after WeChat calls back into the app. onCreate and onNewIntent pass
 * the incoming intent to the shared MyApplication.wxApi, which calls onReq or onResp on this
 * activity. An accepted authorization then runs three requests in a chain, each started from the
 * previous one's onNext on the main thread. getToken trades the code for an access token and
 * openid, getUserInfo fetches the WeChat profile, and thirdLogin signs in on the app server. The
 * progress dialog shown at the start is dismissed either in thirdLogin's answer or in failed().
 */
package com.welmerex.lxy.elder.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.model.WxToken;
import com.bradedor.net.pension.net.model.WxUserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.ui.ModifyMobileStepTwoActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * WeChat's answer to the sign-in request sent by LoginActivity. For an accepted SendAuth it
 * trades the code for a token and the WeChat user, then signs in on the app server as the QQ path
 * does (thirdLogin, type "2"): a known account is logged in, a first sign-in goes on to bind a
 * phone in ModifyMobileStepTwoActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Sent as appid and secret in the parameter map that getToken passes to getWxToken.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    /** Third-party type of WeChat on the app server (QQ is "1"). */
    public static final String TYPE_WX = "2";

    /**
     * Supplies getOkHttpApi for all three requests and userProfile, which stores the signed-in
     * user.
     */
    private MyApplication mApp;
    /**
     * Created in onCreate with the loading message, shown in getToken and dismissed in
     * thirdLogin's onNext or in failed().
     */
    private CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (MyApplication) getApplication();
        dialog = new CustomProgressDialog(this, R.style.dialog);
        dialog.setResId(R.string.msg_login_loading);
        // handleIntent returns false when the intent is not a WeChat callback; with no API object
        // or no callback, nothing would reach onResp to finish this activity, so it closes at
        // once.
        if (MyApplication.wxApi == null || !MyApplication.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest callback, the same intent handleIntent receives
        // next.
        setIntent(intent);
        if (MyApplication.wxApi != null) {
            MyApplication.wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth answer carries an authorization code, so any other response type closes
        // the activity without a message.
        if (!(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        // On ERR_OK the response's code is exchanged in getToken; a user cancel gets its own
        // message and every other error code gets the generic failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getToken(((SendAuth.Resp) resp).code);
        } else {
            Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
                    ? R.string.text_login_cancel : R.string.login_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void getToken(String code) {
        // The dialog stays up across getToken and getUserInfo until thirdLogin answers or failed()
        // runs.
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("appid", APP_ID);
        map.put("secret", APP_SECRET);
        map.put("code", code);
        // The standard OAuth grant type for exchanging an authorization code for an access token.
        map.put("grant_type", "authorization_code");
        // The request runs on the io scheduler and its callbacks on the main thread, so they may
        // touch the dialog, toasts and activity.
        mApp.getOkHttpApi().getWxService().getWxToken(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WxToken>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed();
                    }

                    @Override
                    public void onNext(WxToken token) {
                        // getUserInfo needs both the access token and the openid, so an answer
                        // missing either counts as a failure.
                        if (token == null || token.getAccess_token() == null || token.getOpenid() == null) {
                            failed();
                        } else {
                            // The openid is passed along because it is the identity thirdLogin
                            // sends to the app server.
                            getUserInfo(token.getAccess_token(), token.getOpenid());
                        }
                    }
                });
    }

    private void getUserInfo(String accessToken, final String openId) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("openid", openId);
        mApp.getOkHttpApi().getWxService().getWxUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WxUserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed();
                    }

                    @Override
                    public void onNext(WxUserInfo info) {
                        if (info == null) {
                            failed();
                        } else {
                            // Nickname and head image URL are not sent to the server; thirdLogin
                            // keeps them only for the phone-binding screen.
                            thirdLogin(TYPE_WX, openId, info.getNickname(), info.getHeadimgurl());
                        }
                    }
                });
    }

    /**
     * As LoginActivity.thirdLogin: code 1 logs in, code 14 asks for a phone to bind, any other
     * code shows the server's message.
     */
    private void thirdLogin(final String type, final String openId, final String userName, final String avatar) {
        // Only type and openid go into the login body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("openid", openId);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        mApp.getOkHttpApi().getLoginService().thirdLogin(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed();
                    }

                    @Override
                    public void onNext(HttpResult<UserInfo> result) {
                        // Dismissed before choosing a branch; on a network error, failed()
                        // dismisses it instead.
                        dialog.dismiss();
                        if (result != null && result.getCode() == 1) {
                            // Code 1: storing the returned user in userProfile signs the user in
                            // across the app.
                            mApp.userProfile.setUserInfo(result.getData());
                            Toast.makeText(WXEntryActivity.this, R.string.text_login_success, Toast.LENGTH_SHORT).show();
                        } else if (result != null && result.getCode() == 14) {
                            // Code 14: the WeChat account has no phone bound, so the bind screen
                            // receives INITIAL_BIND along with the type, openid, name and avatar
                            // it needs to create the account.
                            Intent intent = new Intent(WXEntryActivity.this, ModifyMobileStepTwoActivity.class);
                            intent.putExtra(ModifyMobileStepTwoActivity.INITIAL_BIND, true);
                            intent.putExtra(ModifyMobileStepTwoActivity.TYPE, type);
                            intent.putExtra(ModifyMobileStepTwoActivity.OPENID, openId);
                            intent.putExtra(ModifyMobileStepTwoActivity.USERNAME, userName);
                            intent.putExtra(ModifyMobileStepTwoActivity.AVATAR, avatar);
                            startActivity(intent);
                        } else {
                            // Any other code shows the server's own message; a null result falls
                            // back to the generic failure text.
                            Toast.makeText(WXEntryActivity.this, result == null ? getString(R.string.login_failed)
                                    : result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached after each of the three branches.
                        finish();
                    }
                });
    }

    /**
     * Common end for every failed step: dismisses the dialog, shows the generic failure and
     * closes.
     */
    private void failed() {
        dialog.dismiss();
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        finish();
    }
}
