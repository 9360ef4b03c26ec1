/*
 * Runs the sign-in screen that uses a mobile number and an SMS code, hosted by LoginActivity. A
 * focus listener and a text watcher share the isFocus flag and together show or hide the mobile
 * field's clear button. Tapping get_verify checks the number and passes it, with the progress
 * dialog built in initData, to SmsCodeTask. Tapping quick_login checks the number and the code,
 * posts them as a JSON body through phoneLogin, and quickLoginOnNext handles the reply. On success
 * the number is saved as the last mobile in userProfile, and onResume later puts it back into an
 * empty mobile field.
 */
package com.welmerex.lxy.elder.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.util.RegexUtil;

import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.subscribers.ProgressSubscriber;
import com.bradedor.net.pension.net.subscribers.SubscriberOnNextListener;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.SmsCodeTask;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class QuickLoginFragment extends BaseCommonFragment implements View.OnClickListener{

    private static final String TAG = "QuickLoginFragment";
    private EditText mobileEdit;
    private EditText verifyEdit;
    private TextView verifyText;
    /**
     * Both are read from the fields on each click. mobile keeps the value that was sent, so the
     * success handler saves that value and not whatever the field holds when the reply arrives.
     */
    private String mobile, verifyCode;
    private ImageView phoneClearButton;
    private MyApplication mApp;
    private CustomProgressDialog dialog;

    private SubscriberOnNextListener quickLoginOnNext; //快速登录响应

    /**
     * Stays false until the mobile field's focus first changes, so text set before then, such as
     * the number restored in onResume, does not make the watcher show the clear button.
     */
    private boolean isFocus = false;

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            isFocus = true;

            switch (v.getId()){
                case R.id.phone_quick:
                    // The clear button shows only while the field has focus and holds text, and
                    // losing focus always hides it.
                    if(hasFocus && !TextUtils.isEmpty(mobileEdit.getText().toString())){
                        phoneClearButton.setVisibility(View.VISIBLE);
                    }else{
                        phoneClearButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    //输入内容时手机号显示删除按钮
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Changes made while the field is not focused leave the button as it is; the focus
            // listener sets it again when focus returns.
            if(isFocus && mobileEdit.isFocused()){
                if(TextUtils.isEmpty(mobileEdit.getText().toString())){
                    phoneClearButton.setVisibility(View.GONE);
                }else{
                    phoneClearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public static QuickLoginFragment newInstance() {
        return new QuickLoginFragment();
    }

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        return R.layout.activity_quick_login;
    }

    @Override
    protected void initView() {
        mobileEdit = (EditText)findViewById(R.id.phone_quick);
        phoneClearButton = (ImageView)findViewById(R.id.phone_clear);
        verifyEdit = (EditText)findViewById(R.id.verify_quick);
        verifyText = (TextView)findViewById(R.id.get_verify);
        verifyText.setOnClickListener(this);
        findViewById(R.id.quick_login).setOnClickListener(this);
        phoneClearButton.setOnClickListener(this);

        mobileEdit.addTextChangedListener(textWatcher);//设置手机号编辑框的监听
        mobileEdit.setOnFocusChangeListener(focusChangeListener);//设置手机号码编辑框焦点改变的监听

        quickLoginOnNext = new SubscriberOnNextListener<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                // A null user counts as a failed login: it only shows the failure toast and stores
                // nothing.
                if(userInfo != null){
                    // The cast below needs the host to be LoginActivity. Any exception in this
                    // block, a failed cast included, is caught and shown as the retry toast, but
                    // by then the profile may already hold the new user.
                    try {
                        mApp.userProfile.setUserInfo(userInfo);
                        mApp.userProfile.setMobileLast(mobile);
                        showToast(R.string.text_login_success);

                        ((LoginActivity)getActivity()).intentFinish();
                    }catch (Exception e){
                        e.printStackTrace();
                        showToast("登录失败，请重新登录");
                    }
                }else{
                    showToast(R.string.login_failed);
                }
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        };
    }

    @Override
    protected void initData() {
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        dialog.setResId(R.string.text_getting_loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.get_verify:
                mobile = mobileEdit.getText().toString().trim();
                verifyCode = verifyEdit.getText().toString().trim();

                // The checks run in order and only the first failure is reported: an empty number
                // first, then a number that RegexUtil.isMobileNumber rejects.
                if(TextUtils.isEmpty(mobile)){
                    showToast(R.string.text_mobile_empty);
                }else if(!RegexUtil.isMobileNumber(mobile)){
                    showToast(R.string.text_validate_mobile);
                }else{
                    verifyText.setEnabled(true);
                    // Each tap creates a new task, which receives the number, the shared dialog
                    // and the get_verify view.
                    new SmsCodeTask(mApp, mobile, dialog, verifyText).execute();
                }
                break;
            case R.id.phone_clear:
                // Emptying the field fires the text watcher, which hides the button if the field
                // is focused.
                mobileEdit.setText("");
                break;
            case R.id.quick_login:
                mobile = mobileEdit.getText().toString().trim();
                verifyCode = verifyEdit.getText().toString().trim();

                if(TextUtils.isEmpty(mobile)){
                    showToast(R.string.text_mobile_empty);
                }else if(!RegexUtil.isMobileNumber(mobile)){
                    showToast(R.string.text_validate_mobile);
                }else if(TextUtils.isEmpty(verifyCode)){
                    showToast(R.string.text_hint_verifycode);
                }else{
                    JSONObject json = null;
                    try {
                        // The body carries two keys, phoneNumber and code, which hold the trimmed
                        // field values.
                        json=new JSONObject();
                        json.put("phoneNumber",mobile);
                        json.put("code",verifyCode);
                    } catch (Exception e) {
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString());

                    // The subscriber is given quickLoginOnNext and the login-loading message, so
                    // the reply reaches the handler built in initView.
                    mApp.getOkHttpApi().phoneLogin(new ProgressSubscriber<>(quickLoginOnNext, getActivity(),
                            R.string.msg_login_loading), body);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // This runs on every resume, but only an empty mobile field is filled, so a number typed
        // before leaving the page is kept when it returns.
        if(!TextUtils.isEmpty(mApp.userProfile.getMobileLast()) && TextUtils.isEmpty(mobileEdit.getText())){//设置已登录过本APP的手机号码，一键登录登录时的焦点在验证码编辑框中
            mobileEdit.setText(mApp.userProfile.getMobileLast());
            mobileEdit.setSelection(mApp.userProfile.getMobileLast().length());//调整光标位置至末尾
        }
        super.onResume();
    }

}
