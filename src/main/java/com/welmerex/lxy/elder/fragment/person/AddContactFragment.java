/*
 * Provides a form that either creates a contact or edits or deletes an existing one. The starting
 * Intent can carry the contact as JSON under CONTACT, and a count under EMERGENCYNUM that sets the
 * emergency checkbox's initial state. A contact with a non-null guid switches the form into edit
 * mode, fills the fields, and reveals the delete button. Confirm validates the fields and posts a
 * JSON body to the add or modify service, while delete posts only the guid. Each request shows the
 * shared progress dialog. A success sets RESULT_OK and finishes the host activity, and the latest
 * request's subscription is cancelled when the view is destroyed.
 */
package com.welmerex.lxy.elder.fragment.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.util.RegexUtil;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.ContactBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddContactFragment extends BaseCommonFragment implements View.OnClickListener {

    private static final String TAG = "AddContactFragment";
    private static final boolean DEBUG = true;
    private MyApplication mApp;
    private CustomProgressDialog dialog;
    private TextView delete_btn;
    private TextView confirm_btn;
    private TextView title;
    private EditText name;
    private EditText mobile;
    private EditText nickname;
    /**
     * Stays "" in add mode. In edit mode it holds the loaded contact's guid, which the modify and
     * delete requests send.
     */
    private String guid = "";
    private ContactBean person;
    /**
     * Set only when the Intent's contact has a non-null guid. submit uses it to choose between
     * modify and create.
     */
    private boolean isEdit = false;
    private CheckBox cb_emergency;
    /**
     * Mirrors the checkbox. It is written both by the checked listener and directly wherever
     * initView sets the box, so the two always agree.
     */
    private boolean isEmergency = false;

    /**
     * Intent extra keys read by initView: CONTACT holds a ContactBean as JSON and EMERGENCYNUM
     * holds an int.
     */
    public static final String CONTACT = "contact";

    public static final String EMERGENCYNUM = "emergencyNum";
    private int emergencyNum;
    /**
     * Holds only the most recent request. Starting another request overwrites the reference, so
     * only that last one is cancelled in onDestroyView.
     */
    private Subscription subscription;


    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) this.mApplication;
        return R.layout.fragment_person_add;
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.title);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        delete_btn = (TextView) findViewById(R.id.delete_btn);

        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        nickname = (EditText) findViewById(R.id.nickname);
        cb_emergency = (CheckBox) findViewById(R.id.cb_emergency);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The dialog starts with the upload text. A delete switches it to the commit text, and the
        // dialog keeps that text for any later submit on this screen.
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        dialog.setResId(R.string.text_user_profile_upload);

        cb_emergency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isEmergency = isChecked;
            }
        });
        // Both buttons route to onClick, which dispatches on the view id.
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        String contactJson = getActivity().getIntent().getStringExtra(CONTACT);
        // With no CONTACT extra the string is null, Gson gives null for it, and the form stays in
        // add mode with the delete button untouched.
        ContactBean contact = new Gson().fromJson(contactJson, ContactBean.class);
        emergencyNum = getActivity().getIntent().getIntExtra(EMERGENCYNUM,0);
        // A count below 4 pre-ticks the emergency box. A missing extra defaults to 0, so it is
        // ticked. For example, 3 ticks the box and 4 leaves it unticked. In edit mode the
        // contact's own flag then overrides this.
        if(emergencyNum<4){
            cb_emergency.setChecked(true);
            isEmergency = true;
        }
        if (contact != null) {
            guid = contact.getGuid();
            // A contact whose guid is null is treated as new: no fields are filled and isEdit
            // stays false.
            if (guid != null) {
                delete_btn.setVisibility(View.VISIBLE);
                name.setText(contact.getUserName());
                mobile.setText(contact.getMobilePhone());
                nickname.setText(contact.getNickName());
                title.setText("编辑联系人");
                isEdit = true;
                // Only the exact string "1" counts as emergent. A null or any other value unticks
                // the box.
                if("1".equals(contact.getIsEmergent())){
                    cb_emergency.setChecked(true);
                    isEmergency = true;
                }
                else{
                    cb_emergency.setChecked(false);
                    isEmergency = false;
                }
            }
        }

    }

    @Override
    protected void initData() {

    }

    public void submit() {
        // Both paths run the same field checks and the same response handling. They differ in the
        // service call and in the JSON they send.
        if (isEdit) {
            modifyUserInfo();
        } else {
            newCreate();
        }
    }

    public void modifyUserInfo() {
        // Checks run in order on trimmed text: name present, mobile present, mobile format, then
        // nickname present. The first failure shows a toast and returns before the dialog opens or
        // any request is sent.
        if (name.getText().toString().trim().equals("")) {
            showToast("请输入姓名");
            return;
        }
        if (mobile.getText().toString().trim().equals("")) {
            showToast("请输入手机号");
            return;
        }

        if (!RegexUtil.isMobileNumber(mobile.getText().toString().trim())) {
            showToast(R.string.text_validate_mobile);
            return;
        }
        if (nickname.getText().toString().trim().equals("")) {
            showToast("请输入称谓");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The guid identifies which contact the server should update. All text values are
            // trimmed, matching the checks above.
            jsonObject.put("guid", guid);
            jsonObject.put("userName", name.getText().toString().trim());
            jsonObject.put("nickName", nickname.getText().toString().trim());
            jsonObject.put("mobilePhone", mobile.getText().toString().trim());
            // An edit always sends the flag, so unticking the box clears it ("0").
            jsonObject.put("isEmergent", isEmergency ? "1" : "0");

        } catch (Exception e1) {

        }

        dialog.show();

        // The body is sent as UTF-8 JSON built from the object above.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        subscription = mApp.getOkHttpApi().getUserSettingService().modifyContact(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommonRoot>() {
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
            public void onNext(CommonRoot commonRoot) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Code 1 shows success and finishes. Any other code shows the server's msg when it
                // is non-empty, else a generic failure text. A null reply also shows the failure
                // text.
                if (commonRoot != null) {
                    if (commonRoot.getCode() == 1) {
                        showToast(R.string.submit_success);
                        // RESULT_OK lets the starting screen tell that the contact list changed
                        // before this activity closes.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        if (!TextUtils.isEmpty(commonRoot.getMsg())) {
                            showToast(commonRoot.getMsg());
                        } else {
                            showToast(R.string.submit_failed);
                        }
                    }

                } else {
                    showToast(R.string.submit_failed);
                }
            }
        });
    }

    /**
     * 提交新建联系人
     */
    public void newCreate() {
        if (name.getText().toString().trim().equals("")) {
            showToast("请输入姓名");
            return;
        }
        if (mobile.getText().toString().trim().equals("")) {
            showToast("请输入手机号");
            return;
        }

        if (!RegexUtil.isMobileNumber(mobile.getText().toString().trim())) {
            showToast(R.string.text_validate_mobile);
            return;
        }
        if (nickname.getText().toString().trim().equals("")) {
            showToast("请输入称谓");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("nickName", nickname.getText().toString().trim());
            jsonObject.put("userName", name.getText().toString().trim());
            jsonObject.put("mobilePhone", mobile.getText().toString().trim());
            // Unlike an edit, a new contact carries isEmergent only when the box is ticked. When
            // unticked, the key is left out entirely.
            if (isEmergency) {
                jsonObject.put("isEmergent", "1");
            }

        } catch (Exception e1) {

        }

        dialog.show();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Same handling as the modify request, but sent to the add service and with no guid in the
        // body.
        subscription = mApp.getOkHttpApi().getUserSettingService().addContact(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommonRoot>() {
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
            public void onNext(CommonRoot commonRoot) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (commonRoot != null) {
                    if (commonRoot.getCode() == 1) {
                        showToast(R.string.submit_success);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        if (!TextUtils.isEmpty(commonRoot.getMsg())) {
                            showToast(commonRoot.getMsg());
                        } else {
                            showToast(R.string.submit_failed);
                        }
                    }

                } else {
                    showToast(R.string.submit_failed);
                }
            }
        });
    }

    // 删除联系人
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete sends only the stored guid, and this button is made visible only in edit
            // mode. Success shows a delete-succeeded toast, sets RESULT_OK and finishes. A non-1
            // code shows the server msg or a delete-failed toast.
            case R.id.delete_btn:
                // Changes the shared dialog's text before showing it. The change persists for
                // later requests on this screen.
                dialog.setResId(R.string.text_comment_commiting);
                dialog.show();
                Map<String, String> queryMap = new HashMap<>();
                queryMap.put("guid", guid);
                subscription = mApp.getOkHttpApi().getUserSettingService().deleteContact(queryMap).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommonRoot>() {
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
                    public void onNext(CommonRoot commonRoot) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (commonRoot != null) {
                            if (commonRoot.getCode() == 1) {
                                showToast("删除成功");
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                if (!TextUtils.isEmpty(commonRoot.getMsg())) {
                                    showToast(commonRoot.getMsg());
                                } else {
                                    showToast("删除失败");
                                }
                            }

                        } else {
                            showToast("删除失败");
                        }
                    }
                });
                break;
            // Confirm goes through submit, which picks modify or create from isEdit.
            case R.id.confirm_btn:
                submit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            Log.v(TAG, "onActivityResult()");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // onActivityCreated在onCreate之后被回调，此时Activity已经创建完了整个界面布局
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.v(TAG, "onActivityCreated()");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (DEBUG) {
            Log.v(TAG, "onStart()");
        }
        super.onStart();

    }

    @Override
    public void onResume() {
        if (DEBUG) {
            Log.v(TAG, "onResume()");
        }
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.v(TAG, "onViewStateRestored()");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState()");
        }
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) {
            Log.v(TAG, "onDestroyView()");
        }
        super.onDestroyView();
        // Cancelling here stops a reply that arrives after the view is gone from running callbacks
        // that dismiss the dialog or finish the activity.
        if (subscription != null) subscription.unsubscribe();
    }

    // 结束时的处理
    @Override
    public void onPause() {
        super.onPause();
    }
}
