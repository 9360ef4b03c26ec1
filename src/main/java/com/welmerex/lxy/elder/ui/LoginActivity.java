/*
 * Signs the user in by phone number plus SMS code, through QQ, or by sending a WeChat
 * authorization request. The phone route checks both fields and posts a JSON body through
 * phoneLogin. quickLoginOnNext then stores the returned UserInfo and the typed mobile and closes
 * the screen. The QQ route chains loginListener, which saves the openid and token on the Tencent
 * instance, into userInfoListener, which passes the openid, nickname and avatar to thirdLogin.
 * thirdLogin either stores the user or, on code 14, opens the mobile-binding screen and closes
 * once that screen returns RESULT_OK; onResume also closes this screen whenever a user id is
 * already in the profile.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.RegexUtil;

import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.subscribers.ProgressSubscriber;
import com.bradedor.net.pension.net.subscribers.SubscriberOnNextListener;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.SmsCodeTask;
import com.welmerex.lxy.elder.common.utils.SpannableStringUtils;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseCommonActivity implements View.OnClickListener{
    public static final int INTENT_EDIT_USER_PROFILE = 2;
    public static final int INTENT_REGISTER = 3;
    public static final int FROM_TYPE_INTENT_TO_LOGIN = 100;
    /**
     * Request code for the mobile-binding screen started by thirdLogin; onActivityResult closes
     * this screen only when that request comes back with RESULT_OK.
     */
    public static final int FROM_TYPE_INTENT_TO_LOGIN_QQ = 200;
    public static final String INTENT_TO_LOGIN = "intent_to_login";
    private MyApplication mApp;
    private ImageView iconBack;
    private TextView loginBtn;
    private TextView verifyText, user_agreements;
    private EditText mobileEdit, verifyEdit;
    /**
     * Set by login() from the trimmed mobile field and read later by quickLoginOnNext to remember
     * the last number, so it always holds the number of the most recently submitted attempt.
     */
    private String mobile;
    private SubscriberOnNextListener quickLoginOnNext;
    private CustomProgressDialog dialog;
    private Tencent mTencent;
    private String openIDWX, openIDQQ;//openID是微信和QQ的用户标识
    private IUiListener loginListener, userInfoListener;
    private Context context;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }


    @Override
    protected void initView() {
        context = this;
        user_agreements = findViewById(R.id.user_agreements);
        user_agreements.setOnClickListener(this);
        // QQ SDK entry point; login, token storage, the profile lookup and re-authorization all go
        // through this one instance.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        mApp = (MyApplication) mApplication;
        iconBack = findViewById(R.id.back);
        iconBack.setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_wx).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        verifyText = findViewById(R.id.get_verify);
        verifyText.setOnClickListener(this);

        verifyEdit = findViewById(R.id.verify);
        mobileEdit = findViewById(R.id.mobile);

        // Indices 8 to 16 select the bracketed agreement title: the eight lead-in characters fill
        // positions 0 to 7, the title with its two brackets fills positions 8 to 15, and 16 is the
        // exclusive end.
        user_agreements.setText(SpannableStringUtils.getUnderlineSpan(this,
                "登录即代表您同意《用户注册协议》", 8, 16, R.color.text_black_32));

        // Callback for the phone-login request; it calls dismiss on the dialog created in
        // initData, so it relies on initData having run before a reply arrives.
        quickLoginOnNext = new SubscriberOnNextListener<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                if (userInfo != null) {
                    try {
                        // The try block turns a failure while storing the profile into a retry
                        // toast and leaves the screen open instead of crashing.
                        mApp.userProfile.setUserInfo(userInfo);
                        mApp.userProfile.setMobileLast(mobile);
                        showToast(R.string.text_login_success);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("登录失败，请重新登录");
                    }
                } else {
                    showToast(R.string.login_failed);
                }
                // Reached after both the stored-user branch and the null-user branch; the onError
                // path below only shows the message.
                dialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        };
        // First QQ step: the SDK returns a JSONObject, and only when its msg field is empty are
        // openid, access_token and expires_in read, set on mTencent so getQQToken carries them,
        // and used to request the QQ profile.
        loginListener = new IUiListener() {
            //	qq登录
            @Override
            public void onComplete(Object response) {
                System.out.println("有数据返回..");
                if (response != null) {
                    try {
                        JSONObject jo = (JSONObject) response;
                        String msg = jo.getString("msg");
                        System.out.println("json=" + jo);
                        System.out.println("msg=" + msg);
                        if ("".equals(msg)) {
                            Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                            openIDQQ = jo.getString("openid");
                            String accessToken = jo.getString("access_token");
                            String expires = jo.getString("expires_in");
                            mTencent.setOpenId(openIDQQ);
                            mTencent.setAccessToken(accessToken, expires);
                            if (mTencent.getQQToken() == null) {
                                System.out.println("qqtoken == null");
                            }
                            // The profile request uses the token just stored on mTencent and
                            // reports to userInfoListener, which continues the login.
                            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(LoginActivity.this, mTencent.getQQToken());
                            info.getUserInfo(userInfoListener);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };
        // Second QQ step: reads the profile reply and either starts a re-authorization or passes
        // the openid saved by loginListener, with nickname and figureurl_2, to thirdLogin as type
        // "1".
        userInfoListener = new IUiListener() {

            @Override
            public void onComplete(Object response) {
                if (response != null) {
                    try {
                        JSONObject jo = (JSONObject) response;
                        int ret = jo.getInt("ret");
                        System.out.println("json=" + jo);
                        // For this ret value the code asks QQ for permissions again on the UI
                        // thread instead of logging in; any other ret goes on to thirdLogin.
                        if (ret == 100030) {
                            Runnable r = new Runnable() {
                                public void run() {
                                    //重新获取权限
                                    mTencent.reAuth(LoginActivity.this, "all", new IUiListener() {
                                        @Override
                                        public void onComplete(Object o) {

                                        }

                                        @Override
                                        public void onError(UiError uiError) {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            };
                            runOnUiThread(r);
                        } else {
                            thirdLogin("1", openIDQQ, jo.getString("nickname"), jo.getString("figureurl_2"));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
                showToast("onCancel");
            }
        };
    }

    @Override
    protected void initData() {
        // Shared by thirdLogin and the phone-login callback, which both show or dismiss it.
        dialog = new CustomProgressDialog(context, R.style.dialog);
    }

    /**
     * Posts type and openid as JSON to the third-party login service on an IO thread and handles
     * the reply on the main thread; userName and avatar are not sent here and are only passed on
     * to the binding screen.
     */
    public void thirdLogin(String type, final String openId, final String userName, final String avatar) {
        dialog.setResId(R.string.text_get_tn);
        dialog.show();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("openid", openId);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        mApp.getOkHttpApi().getLoginService()
                .thirdLogin(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<UserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(HttpResult<UserInfo> result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Code 1 stores the returned user, sends a broadcast with the LOGOUT-named
                        // action and closes; code 14 hands type, openid, name and avatar to
                        // ModifyMobileStepTwoActivity with INITIAL_BIND set; any other result
                        // shows the server message, and a null result shows the generic failure
                        // text.
                        if (result != null && result.getCode() == 1) {  //直接登录
                            mApp.userProfile.setUserInfo(result.getData());
                            Intent intent = new Intent("com.welmerex_lxy_elder.intent.action.LOGOUT");
                            context.sendBroadcast(intent);
                            finish();
                        } else if (result != null && result.getCode() == 14) {
                            Intent intent = new Intent(LoginActivity.this, ModifyMobileStepTwoActivity.class);
                            intent.putExtra(ModifyMobileStepTwoActivity.INITIAL_BIND, true);
                            intent.putExtra(ModifyMobileStepTwoActivity.TYPE, type);
                            intent.putExtra(ModifyMobileStepTwoActivity.OPENID, openId);
                            intent.putExtra(ModifyMobileStepTwoActivity.USERNAME, userName);
                            intent.putExtra(ModifyMobileStepTwoActivity.AVATAR, avatar);
                            // Started for a result so that onActivityResult can close this screen
                            // once binding ends with RESULT_OK.
                            startActivityForResult(intent, FROM_TYPE_INTENT_TO_LOGIN_QQ);
                        } else if (result != null) {
                            showToast(result.getMsg());
                        } else {
                            showToast(R.string.login_failed);
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        // Dispatches every registered click by view id; QQ login goes through mTencent with scope
        // "all" and reports to loginListener.
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.login_btn) {
            login();
        } else if (id == R.id.get_verify) {
            getVerifyCode();
        } else if (id == R.id.iv_login_qq) {
            mTencent.login(this, "all", loginListener);
        } else if (id == R.id.iv_login_wx) {
            wxLogin();
        } else if (id == R.id.user_agreements) {
            IntentRedirect.linkTo(1, "", Links.HTTP_USE_AGREEMENT_URL, thisInstance);
        } else if (id == R.id.register) {
            goToRegister();
        }
    }

    /**
     * 微信请求
     */
    private void wxLogin() {
        // Asks WeChat for the snsapi_userinfo scope through the application-wide wxApi; this
        // method only sends the request, and no callback in this activity receives the reply.
        final SendAuth.Req req = new SendAuth.Req();
        /*授权获取用户信息 */
        req.scope = "snsapi_userinfo";
        req.state = "none";
        /*向微信发送请求*/
        MyApplication.wxApi.sendReq(req);
    }

    public void getVerifyCode() {

        // Runs the same checks as login(): empty number first, then the mobile format check in
        // RegexUtil; only a number that passes both starts SmsCodeTask, which is given the dialog
        // and the button so it can drive both.
        String mb = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mb)) {
            showToast(R.string.text_mobile_empty);
        } else if (!RegexUtil.isMobileNumber(mb)) {
            showToast(R.string.text_validate_mobile);
        } else {
            dialog.setResId(R.string.text_getting_loading);
            verifyText.setEnabled(true);
            new SmsCodeTask(mApp, mb, dialog, verifyText).execute();
        }
    }

    public void login() {
        // The checks run in order and stop at the first failure: empty mobile, invalid mobile,
        // empty code; for example, a valid number with a blank code shows only the code-hint
        // toast.
        mobile = mobileEdit.getText().toString().trim();
        String verifyCode = verifyEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.text_mobile_empty);
        } else if (!RegexUtil.isMobileNumber(mobile)) {
            showToast(R.string.text_validate_mobile);
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(R.string.text_hint_verifycode);
        } else {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("phone", mobile);
                jsonObject.put("code", verifyCode);
                // This screen always sends userType as 1.
                jsonObject.put("userType", 1);
            } catch (Exception e) {
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // ProgressSubscriber shows the loading text while the request runs and routes the
            // result to quickLoginOnNext.
            mApp.getOkHttpApi().phoneLogin(new ProgressSubscriber<UserInfo>(quickLoginOnNext, context, R.string.msg_login_loading),
                    body);
        }
    }

    public void goToRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);

        startActivity(intent);
    }

    /**
     * Reports RESULT_OK to whichever activity started this one, then closes.
     */
    public void intentFinish() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever the profile already holds a user id, so coming back here
        // after any flow that stored one leaves the screen at once.
        if (!TextUtils.isEmpty(mApp.userProfile.getUserId())) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes every result to the QQ SDK first so it can deliver a QQ login result to
        // loginListener; only the binding screen's request code is handled here.
        Tencent.onActivityResultData(requestCode, resultCode, intent, loginListener);
        if (RESULT_OK == resultCode && FROM_TYPE_INTENT_TO_LOGIN_QQ == requestCode) {
            finish();
        }
    }
}
