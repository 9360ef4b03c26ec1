/*
 * Runs a two-step sign-up screen. In step one, register checks the mobile number and SMS code and
 * fetches a server public key. It then hands that key to beginRegister, which RSA-encrypts the
 * mobile and passport text, posts it with the code and, on success, keeps the returned user id,
 * token and user info before refreshNextUI swaps in step two. In step two, modifyInfo posts the
 * real name and gender for that user id, saves the user with the kept token, sends a broadcast and
 * finishes with RESULT_OK. When opened with the extra from equal to login, the screen starts at
 * step two, using the mobile, code, user id and token from the intent.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.RegexUtil;

import com.bradedor.net.pension.net.model.LoginBaseRoot;
import com.bradedor.net.pension.net.model.ModifyUserBaseRoot;
import com.bradedor.net.pension.net.model.PublicKey;
import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.Base64Utils;
import com.welmerex.lxy.elder.common.RSAUtils;
import com.welmerex.lxy.elder.common.SmsCodeTask;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for its own views; onClick dispatches on the view id.
 */
public class RegisterActivity extends BaseCommonActivity implements View.OnClickListener {

    private Context context;
    private MyApplication mApp;
    private ImageView mobileClearButton;
    private EditText mobileEdit;
    private EditText verifyEdit;
    private TextView verifyText;
    private String mobile;
    private String verifyCode;
    private TextView registerFinish;
    private EditText passportEdit;
    private String passport;
    private CustomProgressDialog dialog;
    private CheckBox passportVisible;
    private TextView registerNext;// 下一步
    private LinearLayout regLayout;
    private LinearLayout regFinishLayout;
    private TextView registerTitle; // title
    private EditText realNameEt;// 姓名
    private TextView useragreelink;
    private LinearLayout userAgreeLayout;// 用户协议
    private TextView noticeLabel;
    private TextView noticeContent;


    /**
     * Set to true by the first focus change on the mobile field and never reset; until then
     * afterTextChanged ignores edits.
     */
    private boolean isFocus = false;
    private ImageView pwdClearButton;
    /**
     * True only when the intent extra from equals login, the case in which step two is shown
     * straight away.
     */
    private boolean fromLoginFlag = false;//是否有登录界面进入
    /**
     * userId and token start empty and are filled either from the login intent or from a
     * successful register response. modifyInfo sends userId as guid and stores token with the
     * saved user.
     */
    private String userId ="";
    private String token ="";
    /**
     * Replaced by the register response data once registration succeeds.
     */
    private UserInfo userInfo = new UserInfo();

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        context = this;
        mApp = (MyApplication) mApplication;
        mobileEdit = findViewById(R.id.mobile);
        verifyEdit = findViewById(R.id.verify);
        passportEdit = findViewById(R.id.passport);
        mobileClearButton = findViewById(R.id.mobile_clear);
        verifyText = findViewById(R.id.get_verify);
        registerFinish = findViewById(R.id.register_finish);
        registerNext = findViewById(R.id.register_next);
        registerFinish.setOnClickListener(this);
        registerNext.setOnClickListener(this);
        regLayout = findViewById(R.id.regLayout);
        regFinishLayout = findViewById(R.id.regFinishLayout);
        // Step one (regLayout) starts visible and step two (regFinishLayout) hidden; refreshNextUI
        // swaps them.
        regLayout.setVisibility(View.VISIBLE);
        regFinishLayout.setVisibility(View.GONE);

        verifyText.setOnClickListener(this);
        registerTitle = findViewById(R.id.register_title);
        realNameEt = findViewById(R.id.real_name);
        useragreelink = findViewById(R.id.useragreelink);
        // Renders the agreement link underlined by passing an HTML u tag through Html.fromHtml.
        useragreelink.setText(Html.fromHtml("<u>《用户协议》</u>"));
        // 点击用户协议设置监听
        useragreelink.setOnClickListener(this);
        userAgreeLayout = findViewById(R.id.userAgreeLayout);
        noticeLabel = findViewById(R.id.noticeLabel);//提示
        noticeContent = findViewById(R.id.noticeContent);


        findViewById(R.id.completed).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);
        mobileEdit.addTextChangedListener(textWatcher);
        mobileClearButton.setOnClickListener(this);
        mobileEdit.setOnFocusChangeListener(focusChangeListener);

        // getStringExtra returns null for a missing extra, so on this path a missing userId or
        // token replaces the empty default with null. The extras are read after refreshNextUI, but
        // nothing in between uses them.
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("login")) {
            fromLoginFlag = true;
            refreshNextUI();
            mobile = getIntent().getStringExtra("mobile");
            verifyCode = getIntent().getStringExtra("code");
            userId = getIntent().getStringExtra("userId");
            token = getIntent().getStringExtra("token");
        }
    }

    @Override
    protected void initData() {
        // One progress dialog is shared by the SMS task, register and modifyInfo; register changes
        // its text with setResId before showing it.
        dialog = new CustomProgressDialog(context, R.style.dialog);
        dialog.setResId(R.string.text_getting_loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_verify:
                // The number is read and trimmed again on each tap. The SMS task starts only when
                // the number is non-empty and passes RegexUtil.isMobileNumber; otherwise a single
                // toast names the first failing check.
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
                // Setting empty text fires the text watcher, which hides the clear button if the
                // field has focus.
                mobileEdit.setText("");
                break;

            case R.id.completed:
                break;

            case R.id.icon_back: {
                finish();
            }
            break;

            case R.id.register_next: {
                register();
            }
            break;
            case R.id.register_finish: {
                modifyInfo();
            }
            break;
            case R.id.useragreelink: {
                IntentRedirect.linkTo(1, null, Links.USER_MANI_URL, thisInstance);
            }
            break;

        }
    }

    /**
     * 获取性别
     */
    public int getGender() {
        // Maps the checked radio button to a code: male gives 1, female gives 2, and no selection
        // or any other id leaves 0.
        RadioGroup radioGroup = findViewById(R.id.radiogroup_sex);
        int gender = 0;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_male:
                gender = 1;
                break;
            case R.id.radio_female:
                gender = 2;
                break;
        }

        return gender;
    }

    /**
     * Step-two submit. It sends guid from userId, the trimmed real name, and the gender code as a
     * string; for a female user the body is {"guid":userId,"realName":name,"userSex":"2"}.
     */
    public void modifyInfo() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("guid", userId);
            jsonObject.put("realName", realNameEt.getText().toString().trim());
            jsonObject.put("userSex", "" + getGender());
        } catch (Exception e) {
        }
        // The JSON is posted as a UTF-8 application/json body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // The request runs on the io scheduler and its callbacks on the main thread, so they may
        // touch views, show toasts and finish the activity.
        mApp.getOkHttpApi().getUserSettingService().modifyUser(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ModifyUserBaseRoot>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request only dismisses the dialog; no toast is shown on this path.
                if (dialog != null) dialog.dismiss();
            }

            @Override
            public void onNext(ModifyUserBaseRoot result) {
                if (dialog != null) dialog.dismiss();
                if (result != null) {
                    // Code 1 means success. Any other code shows the server msg when it is
                    // non-empty, and otherwise the generic modify failure string.
                    if (result.getCode() == 1) {
                        if (result.getData() != null && result.getData() != null) {

                            // A new UserInfo pairs the returned user data with the token kept from
                            // registration or from the login intent, and is stored in the user
                            // profile before the broadcast is sent.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUser(result.getData());
                            userInfo.setACCESS_TOKEN(token);
                            mApp.userProfile.setUserInfo(userInfo);
                            Intent intent = new Intent("com.welmerex_lxy_elder.intent.action.LOGOUT");
                            context.sendBroadcast(intent);
                            showToast("注册成功");
                            // RESULT_OK lets the activity that started this screen tell that
                            // sign-up finished.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast("注册失败");
                        }
                    } else if (!TextUtils.isEmpty(result.getMsg())) {
                        showToast(result.getMsg());
                    } else {
                        showToast(R.string.modify_user_failed);
                    }
                } else {
                    showToast(R.string.modify_user_failed);
                }
            }
        });
    }

    /**
     * Step-one submit. It reads and trims mobile, code and passport, and stops at the first
     * failing check with one toast: empty mobile, then an invalid mobile, then an empty code.
     */
    public void register() {
        mobile = mobileEdit.getText().toString().trim();
        verifyCode = verifyEdit.getText().toString().trim();
        passport = passportEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.text_mobile_empty);
        } else if (!RegexUtil.isMobileNumber(mobile)) {
            showToast(R.string.text_validate_mobile);
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(R.string.text_hint_verifycode);
        } else {
            // The dialog is shown only after the checks pass. It stays up across the key fetch and
            // the register call, and is dismissed by onError here or by beginRegister and its
            // callbacks.
            dialog.setResId(R.string.msg_register_loading);
            dialog.show();
            mApp.getOkHttpApi().getLoginService().queryPublicKey().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PublicKey>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    dialog.dismiss();
                }

                @Override
                public void onNext(PublicKey publicKey) {
                    // On success the key response goes straight to beginRegister, still on the
                    // main thread.
                    beginRegister(publicKey);
                }
            });
        }
    }

    /**
     * Encrypts the plaintext mobile + "&" + passport; mobile M and passport P give "M&P". The
     * encrypted bytes are Base64-encoded into data, and publickey carries the key string it used.
     */
    public void beginRegister(PublicKey publicKey) {
        String stringKey = "";
        String data = "";
        // When the response, its data or its key is missing or empty, encryption is skipped and
        // the request still goes out with publickey and data left as empty strings.
        if (publicKey != null && publicKey.getData() != null && !TextUtils.isEmpty(publicKey.getData().getPublickey())) {
            try {
                stringKey = publicKey.getData().getPublickey();
                String source = mobile + "&" + passport;
                byte[] encodedData = RSAUtils.encryptByPublicKey(source.getBytes(), stringKey);
                data = Base64Utils.encode(encodedData);
            } catch (Exception e) {
                // An encryption failure ends the flow here, with a toast and the dialog dismissed,
                // before any register request is sent.
                showToast(R.string.register_failed);
                dialog.dismiss();
                e.printStackTrace();
                return;
            }

        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("publickey", stringKey);
            jsonObject.put("data", data);
            // verifyCode is the value register read from the code field; userType is always sent
            // as 1.
            jsonObject.put("code", verifyCode);
            jsonObject.put("userType", 1);
        } catch (Exception e) {
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // As in modifyInfo, the callbacks run on the main thread so they can update the layouts.
        mApp.getOkHttpApi().getLoginService().register(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LoginBaseRoot>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (dialog != null) dialog.dismiss();
                showToast(R.string.register_failed);
            }

            @Override
            public void onNext(LoginBaseRoot loginInfo) {
                if (dialog != null) dialog.dismiss();
                if (loginInfo != null) {
                    // On code 1 the user id and token are read through getData and getUser. A null
                    // anywhere in that chain throws into the catch, which shows the register
                    // failure toast and stays on step one.
                    if (loginInfo.getCode() == 1) {
                        try {
                            userId = loginInfo.getData().getUser().getGuid();
                            token = loginInfo.getData().getACCESS_TOKEN();
                            // Saves this mobile as the last used one in the user profile.
                            mApp.userProfile.setMobileLast(mobile);
                            userInfo = loginInfo.getData();
                            // Reached only after userId, token and userInfo are set, so modifyInfo
                            // in step two has the guid and token it needs.
                            refreshNextUI();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.register_failed);
                        }
                    } else if (!TextUtils.isEmpty(loginInfo.getMsg())) {
                        showToast(loginInfo.getMsg());
                    } else {
                        showToast(R.string.register_failed);
                    }
                } else {
                    showToast(R.string.register_failed);
                }
            }
        });
    }

    /**
     * Switches to step two: sets the title to 注册2/2, swaps the next button for the finish button,
     * and hides the step-one layout and the agreement row. It only sets text and visibility, so a
     * repeat call leaves the same state.
     */
    public void refreshNextUI() {
        registerTitle.setText("注册2/2");
        registerNext.setVisibility(View.GONE);
        registerFinish.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        regFinishLayout.setVisibility(View.VISIBLE);
        userAgreeLayout.setVisibility(View.GONE);
    }

    /**
     * Every focus change sets isFocus. For the mobile field, the clear button is hidden when the
     * field loses focus, or when it gains focus while empty; gaining focus with text leaves the
     * button as it is.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            isFocus = true;
            switch (v.getId()) {
                case R.id.mobile:
                    if (hasFocus && !TextUtils.isEmpty(mobileEdit.getText().toString()))
                        break;
                    else
                        mobileClearButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only afterTextChanged acts: once isFocus is set and the mobile field has focus, emptying the
     * field hides the clear button.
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
            if (isFocus && mobileEdit.isFocused() && TextUtils.isEmpty(mobileEdit.getText().toString()))
                mobileClearButton.setVisibility(View.GONE);
        }
    };
}
