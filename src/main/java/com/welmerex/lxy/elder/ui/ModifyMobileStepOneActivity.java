/*
 * First step of changing the bound mobile number: shows the number stored in the user profile,
 * sends an SMS code to that number, and on completion asks the server to validate the phone and
 * code pair. A result code of 1 opens step two for a result, and when step two returns RESULT_OK
 * this screen finishes as well, so both steps close together. initData reads mApp and mobileText,
 * which initView sets, so initView must run first. A second button dials the customer service
 * number from the module configuration when the user can no longer use the old number.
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

import cn.taldeno.core.activity.BaseCommonActivity;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.ModuleConfig;
import com.bradedor.net.pension.net.model.UserInfo;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.SmsCodeTask;
import com.welmerex.lxy.elder.common.TelUtil;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户安全 更换绑定手机号
 */
public class ModifyMobileStepOneActivity extends BaseCommonActivity implements View.OnClickListener {

    private TextView mobileText;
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
     * Request code for step two; onActivityResult only acts when it sees this value together with
     * RESULT_OK.
     */
    private static final int JUMP_STEP_TWO = 100;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_mobile_step_one);
    }

    @Override
    protected void initView() {
        context = this;
        mApp = (MyApplication) mApplication;

        mobileText = findViewById(R.id.mobile);
        verifyEdit = findViewById(R.id.et_verify);
        mobileClearButton = findViewById(R.id.mobile_clear);
        verifyText = findViewById(R.id.get_verify);
        verifyText.setOnClickListener(this);
        title = findViewById(R.id.title);
        findViewById(R.id.complete).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.mobile_unuse).setOnClickListener(this);
        mobileClearButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //当前用户绑定的手机号
        mobile = mApp.userProfile.getUserInfo().getMobilePhone();

        mobileText.setText(mobile);

        // One dialog is shared by the SMS code task and the validation callbacks, which dismiss it
        // when a response or an error arrives.
        dialog = new CustomProgressDialog(context, R.style.dialog);
        dialog.setResId(R.string.text_getting_loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_verify:
                verifyText.setEnabled(true);
                // The code always goes to the profile's current number, not to anything the user
                // types, since this screen has no number input.
                new SmsCodeTask(mApp, mobile, dialog, verifyText).execute();
                break;
            case R.id.complete:
                //比较验证码是否正确
                verifyCode = verifyEdit.getText().toString().trim();
                // An empty or all-blank code shows a prompt and sends no request.
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast(R.string.text_code_input);
                } else {
                    // The server expects the keys "phone" and "code"; e.g. the profile number plus
                    // "123456".
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("phone", mobile);
                    paramMap.put("code", verifyCode);
                    // The request runs on the IO scheduler and its callbacks run on the main
                    // thread, so they can touch views and start activities.
                    mApp.getOkHttpApi().getService().validateCode(paramMap)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CommonRoot>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On a network or parsing error only the dialog is closed; the
                                    // user stays on this screen with no message.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNext(CommonRoot commonRoot) {
                                    dialog.dismiss();
                                    if (commonRoot != null) {
                                        // Only code 1 moves on to step two; a null result or any
                                        // other code leaves the user here without feedback.
                                        if (commonRoot.getCode() == 1) {
                                            Intent intent = new Intent(ModifyMobileStepOneActivity.this, ModifyMobileStepTwoActivity.class);
                                            startActivityForResult(intent, JUMP_STEP_TWO);
                                        }
                                    }
                                }
                            });
                }
                break;
            case R.id.icon_back:
                finish();
                break;
            case R.id.mobile_unuse:
                ModuleConfig config = mApp.appProfile.getModuleConfig();
                // Each level of the configuration is checked for null and the number for
                // emptiness; if any is missing a "customer service number not yet available" toast
                // is shown instead of dialing.
                if (config != null && config.getData() != null && !TextUtils.isEmpty(config.getData().getPhoneNum())) {
                    TelUtil.getCallIntent(config.getData().getPhoneNum(), this, "1", null);
                } else {
                    showToast("暂未获取客服电话");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Step two sets RESULT_OK only after a successful change, so backing out of step two keeps
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == JUMP_STEP_TWO) {
            finish();
        }
    }
}
