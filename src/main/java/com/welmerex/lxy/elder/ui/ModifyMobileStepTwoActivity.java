/*
 * Collects a new mobile number and an SMS code, then either rebinds the current account's number
 * or, when started with INITIAL_BIND true, finishes a first third-party login by registering that
 * identity with the number. Both paths require a non-empty number that passes
 * RegexUtil.isMobileNumber and a non-empty code, checked in that order before any request. On
 * server code 1 the returned UserInfo replaces the profile's, RESULT_OK is set and the screen
 * finishes, which also lets step one finish. The third-party values come from the starting Intent
 * under the public key constants, and a focus listener and text watcher hide the clear button.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.RegexUtil;

import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.UserInfo;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.SmsCodeTask;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置绑定手机号
 */
public class ModifyMobileStepTwoActivity extends BaseCommonActivity implements View.OnClickListener {

    private EditText mobileEdit;
    private EditText verifyEdit;
    private String mobile;
    private String verifyCode;
    private TextView title;
    private boolean isFocus = false;
    private ImageView mobileClearButton;
    private TextView verifyText;
    private UserInfo userInfo = new UserInfo();
    private CustomProgressDialog dialog;
    private Context context;
    private MyApplication mApp;
    /**
     * These four stay null unless initialBind is true; they are then read from the Intent in
     * initView and passed to thirdRegister.
     */
    private String type, openId, userName, avatar;//type 代表第三方， openId 第三方唯一标识
    private boolean initialBind = false;//true:意味着是第三方登陆首次登陆时跳转过来的
    /**
     * Callers must put their extras under these key names, since initView reads them back with
     * exactly these strings.
     */
    public static final String INITIAL_BIND = "initial_bind";
    public static final String TYPE = "type";
    public static final String OPENID = "openId";
    public static final String USERNAME = "userName";
    public static final String AVATAR = "avatar";

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_mobile_step_two);
    }

    @Override
    protected void initView() {
        context = this;
        mApp = (MyApplication) mApplication;

        mobileEdit = findViewById(R.id.mobile);
        verifyEdit = findViewById(R.id.et_verify);
        mobileClearButton = findViewById(R.id.mobile_clear);
        verifyText = findViewById(R.id.get_verify);
        verifyText.setOnClickListener(this);
        title = findViewById(R.id.title);
        findViewById(R.id.complete).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);
        mobileEdit.addTextChangedListener(textWatcher);
        mobileClearButton.setOnClickListener(this);

        mobileEdit.setOnFocusChangeListener(focusChangeListener);

        //第三方登陆时的首次绑定手机
        initialBind = getIntent().getBooleanExtra(INITIAL_BIND, false);
        // In bind mode the hint and title change to ask for a number to bind, and the third-party
        // identity is taken from the Intent; otherwise the screen keeps its rebind wording.
        if (initialBind) {
            mobileEdit.setHint("请输入手机号码");
            title.setText("绑定手机号");
            type = getIntent().getStringExtra(TYPE);
            openId = getIntent().getStringExtra(OPENID);
            userName = getIntent().getStringExtra(USERNAME);
            avatar = getIntent().getStringExtra(AVATAR);
        }
    }

    @Override
    protected void initData() {

        dialog = new CustomProgressDialog(context, R.style.dialog);
        dialog.setResId(R.string.text_getting_loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_verify:
                // The number is checked before any SMS is requested; e.g. an empty field shows
                // text_mobile_empty and an ill-formed one shows text_validate_mobile.
                mobile = mobileEdit.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.text_mobile_empty);
                } else if (!RegexUtil.isMobileNumber(mobile)) {
                    showToast(R.string.text_validate_mobile);
                } else {
                    verifyText.setEnabled(true);
                    new SmsCodeTask(mApp, mobile, dialog, verifyText).execute();
                }
                break;
            case R.id.mobile_clear:
                mobileEdit.setText("");
                break;
            case R.id.complete:
                // Both fields are re-read at submit time and stored in fields, which thirdRegister
                // also reads, so the values it sends are the ones just validated.
                mobile = mobileEdit.getText().toString().trim();
                verifyCode = verifyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.text_mobile_empty);
                } else if (!RegexUtil.isMobileNumber(mobile)) {
                    showToast(R.string.text_validate_mobile);
                } else if (TextUtils.isEmpty(verifyCode)) {
                    showToast(R.string.text_code_input);
                } else {
                    // Bind mode goes to registration, while the normal mode changes the current
                    // account's number.
                    if (initialBind) {
                        thirdRegister(type, openId, userName, avatar);//第三方首次登陆
                    } else {
                        dialog.setResId(R.string.text_get_tn);
                        dialog.show();

                        // The rebind body uses the keys "mobilePhone" and "code", sent as UTF-8
                        // JSON.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("mobilePhone", mobile);
                            jsonObject.put("code", verifyCode);
                        } catch (Exception ex) {
                        }
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        mApp.getOkHttpApi().getService().modifyBindMobile(body)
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
                                        // Every error from the call is reported as a network
                                        // interruption, whatever its cause.
                                        showToast("网络中断，请检查您的网络状态");
                                    }

                                    @Override
                                    public void onNext(HttpResult<UserInfo> result) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // Code 1 means the number changed: the profile gets the
                                        // returned user and RESULT_OK tells step one to close too.
                                        if (result != null && result.getCode() == 1) {
                                            mApp.userProfile.setUserInfo(result.getData());
                                            showToast(R.string.modify_user_success);
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            // Any other code shows the server's own message and
                                            // keeps the screen open for another try.
                                            showToast(result.getMsg());
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.icon_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Each focus change sets isFocus, which arms the text watcher; the mobile field's clear button
     * is hidden when the field loses focus or is empty, and never shown here.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            isFocus = true;
            switch (v.getId()) {
                case R.id.mobile:
                    if (!hasFocus || TextUtils.isEmpty(mobileEdit.getText().toString())) {
                        mobileClearButton.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * After each edit the clear button is hidden if the field is focused and empty, but only once
     * the focus listener has fired at least once.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isFocus && mobileEdit.isFocused() && TextUtils.isEmpty(mobileEdit.getText().toString())) {
                mobileClearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Registers the third-party identity together with the number and code held in the mobile and
     * verifyCode fields, so it must run after onClick has filled and validated them. The JSON keys
     * are type, openid, userName, userAvatar, mobilePhone and code, and the request goes through
     * the login service rather than the user service.
     */
    public void thirdRegister(String type, String openId, String userName, String avatar) {
        dialog.setResId(R.string.text_get_tn);
        dialog.show();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("openid", openId);
            jsonObject.put("userName", userName);
            jsonObject.put("userAvatar", avatar);
            jsonObject.put("mobilePhone", mobile);
            jsonObject.put("code", verifyCode);
        } catch (Exception ex) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ((MyApplication) getApplicationContext()).getOkHttpApi().getLoginService().thirdRegister(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only closes the dialog; no message is shown and the screen
                        // stays open.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }

                    @Override
                    public void onNext(HttpResult<UserInfo> result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Code 1 stores the new user and returns RESULT_OK; a null result or any
                        // other code shows a "login failed" toast and keeps the screen open.
                        if (result != null && result.getCode() == 1) {
                            ((MyApplication) getApplication()).userProfile.setUserInfo(result.getData());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ModifyMobileStepTwoActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
