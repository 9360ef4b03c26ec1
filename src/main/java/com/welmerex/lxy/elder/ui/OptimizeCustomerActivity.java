/*
 * Lets the user enter or edit a contact's name, mobile number and ID number, saves it to the
 * server as a frequent contact, and hands the saved CustomerBean back to the caller through
 * setResult before finishing. When the starting intent carries a CustomerBean, the fields are
 * prefilled from it. Otherwise the server's frequent-contact list is fetched and shown, and
 * tapping an entry returns that entry directly. Pressing the add button validates the fields and
 * copies them into the shared customerBean. It then calls addFrequenceContact when the bean has no
 * guid, or modifyFrequenceContact when it has one. Both requests run on the io scheduler, deliver
 * on the main thread, and are unsubscribed in onDestroy.
 */
package com.welmerex.lxy.elder.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.util.RegexUtil;

import com.bradedor.net.pension.net.model.CustomerBean;
import com.bradedor.net.pension.net.model.HttpResult;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.FrequenceContactAdapter;
import com.welmerex.lxy.elder.common.CustomDialogUtil;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OptimizeCustomerActivity extends BaseCommonActivity implements View.OnClickListener{

    /**
     * Extra key used both for the incoming bean in initData and for the bean returned in every
     * RESULT_OK intent, so callers read the result under the same key they send.
     */
    public static final String CUSTOMERBEAN="customer_bean";
    /**
     * Bean being edited. It stays null until initData finds one in the intent or onClick creates
     * an empty one. Its guid decides between the add and modify requests, and the add path writes
     * the server's guid back into it.
     */
    private CustomerBean customerBean;

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText IDEdit;
    /**
     * Last trimmed field values. onClick overwrites them from the edit texts on every press, so
     * the values set in initData matter only for prefilling.
     */
    private String name, mobile, ID;

    private ListView listView;
    private FrequenceContactAdapter contactAdapter;

    private MyApplication mApp;
    private CustomProgressDialog dialog;
    /**
     * Two handles, so the list fetch and the save request can be cancelled separately in
     * onDestroy. subscription is overwritten by each new save, including the repeat started from
     * the code-300 dialog.
     */
    private Subscription listSubscription;
    private Subscription subscription;


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_optimize_customer);
        mApp = (MyApplication) mApplication;
    }

    @Override
    protected void initView() {
        // Progress dialog shown while a save request runs; both callbacks of each save dismiss it.
        dialog = new CustomProgressDialog(this, R.style.dialog);
        dialog.setResId(R.string.text_user_profile_upload);

        nameEdit = findViewById(R.id.customer_name);
        mobileEdit = findViewById(R.id.customer_mobile);
        IDEdit = findViewById(R.id.customer_ID);
        listView = findViewById(R.id.list_view);

        findViewById(R.id.customer_add).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows appear only after getFrequenceContact has set contactAdapter. The chosen
                // contact, with whatever guid it came with, goes back to the caller without any
                // further request.
                CustomerBean customerBean = (CustomerBean) contactAdapter.getItem(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(CUSTOMERBEAN, customerBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        customerBean = (CustomerBean) getIntent().getSerializableExtra(CUSTOMERBEAN);
        // A passed-in bean means editing. Each non-empty field is copied into its edit text and
        // field variable, and empty ones leave the edit text as laid out. The frequent-contact
        // list is fetched only when no bean was passed.
        if (customerBean != null) {
            if (!TextUtils.isEmpty(customerBean.getContactName())) {
                name = customerBean.getContactName();
                nameEdit.setText(name);
            }
            if (!TextUtils.isEmpty(customerBean.getContactPhone())) {
                mobile = customerBean.getContactPhone();
                mobileEdit.setText(mobile);
            }
            if (!TextUtils.isEmpty(customerBean.getContactIdNumber())) {
                ID = customerBean.getContactIdNumber();
                IDEdit.setText(ID);
            }
        } else {
            getFrequenceContact();
        }
    }

    //获取常用联系人
    private void getFrequenceContact() {

        listSubscription = mApp.getOkHttpApi().getCommonService().frequenceContact()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<List<CustomerBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<List<CustomerBean>> listHttpResult) {
                        // A null result, null data or an empty list leaves the notice and list
                        // untouched. Only a non-empty list shows the notice and installs a new
                        // adapter over that list.
                        if (listHttpResult != null && listHttpResult.getData() != null && listHttpResult.getData().size() > 0) {
                            findViewById(R.id.notice_frequence_contact).setVisibility(View.VISIBLE);

                            contactAdapter = new FrequenceContactAdapter(OptimizeCustomerActivity.this, listHttpResult.getData());
                            listView.setAdapter(contactAdapter);
                            contactAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    //新增常用联系人
    private void addFrequenceContact(final int override) {

        // Sends the three contact fields from customerBean as a JSON body, so onClick must have
        // filled them in first. The progress dialog is shown before the request and dismissed in
        // both callbacks.
        dialog.show();
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("contactName", customerBean.getContactName());
            jsonObject.put("contactPhone", customerBean.getContactPhone());
            jsonObject.put("contactIdNumber", customerBean.getContactIdNumber());
            // Example: onClick passes 3, so the first request has no isOverride key. After a
            // code-300 reply, the dialog calls this method again with 1 on confirm or 0 on cancel,
            // which adds isOverride "1" or "0".
            if (override == 1 || override == 0) {
                jsonObject.put("isOverride", String.valueOf(override));
            }
        }catch (Exception e){

        }

        RequestBody body = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // Assigning to the shared field means onDestroy cancels only the most recent save request.
        subscription = mApp.getOkHttpApi().getCommonService().addFrequenceContact(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<CustomerBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showToast(R.string.text_user_profile_upload_failed);
                    }

                    @Override
                    public void onNext(HttpResult<CustomerBean> customerBeanHttpResult) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (customerBeanHttpResult != null) {
                            // Success needs both code 1 and non-null data. Only the guid is taken
                            // from the reply and returned with the locally entered fields. A
                            // caller that passes this bean back in later will therefore take the
                            // modify path.
                            if (customerBeanHttpResult.getCode() == 1 && customerBeanHttpResult.getData() != null) {

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                customerBean.setGuid(customerBeanHttpResult.getData().getGuid());
                                bundle.putSerializable(CUSTOMERBEAN, customerBean);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (customerBeanHttpResult.getCode() == 300) {
                                CustomDialogUtil.showCustomDialog(OptimizeCustomerActivity.this, "", "旅客已存在，是否更新覆盖？",
                                        "确定", "取消", new ConfirmDialogListener() {
                                            @Override
                                            public void onPositive(DialogInterface dialog) {
                                                addFrequenceContact(1);
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dialog) {
                                                addFrequenceContact(0);
                                            }
                                        });
                            } else {
                                // Any other code shows the server's message, or the generic
                                // upload-failed text when the message is empty.
                                if (!TextUtils.isEmpty(customerBeanHttpResult.getMsg())) {
                                    showToast(customerBeanHttpResult.getMsg());
                                } else {
                                    showToast(R.string.text_user_profile_upload_failed);
                                }
                            }
                        } else {
                            showToast(R.string.text_user_profile_upload_failed);
                        }
                    }
                });
    }

    //更新常用联系人
    private void modifyFrequenceContact() {

        // Used when customerBean already has a guid. The guid goes into the body alongside the
        // three contact fields.
        dialog.show();
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("contactName", customerBean.getContactName());
            jsonObject.put("contactPhone", customerBean.getContactPhone());
            jsonObject.put("contactIdNumber", customerBean.getContactIdNumber());
            jsonObject.put("guid", customerBean.getGuid());

        }catch (Exception e){

        }

        RequestBody body = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        subscription = mApp.getOkHttpApi().getCommonService().modifyFrequenceContact(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<CustomerBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showToast(R.string.text_user_profile_upload_failed);
                    }

                    @Override
                    public void onNext(HttpResult<CustomerBean> customerBeanHttpResult) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (customerBeanHttpResult != null) {
                            if (customerBeanHttpResult.getCode() == 1 && customerBeanHttpResult.getData() != null) {

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // Unlike the add path, the bean from the reply is returned rather
                                // than the local one, so the caller gets the fields as the server
                                // sent them back.
                                bundle.putSerializable(CUSTOMERBEAN, customerBeanHttpResult.getData());
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                if (!TextUtils.isEmpty(customerBeanHttpResult.getMsg())) {
                                    showToast(customerBeanHttpResult.getMsg());
                                } else {
                                    showToast(R.string.text_user_profile_upload_failed);
                                }
                            }
                        } else {
                            showToast(R.string.text_user_profile_upload_failed);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.customer_add:
                // Fields are trimmed, so input made only of spaces counts as empty.
                name = nameEdit.getText().toString().trim();
                mobile = mobileEdit.getText().toString().trim();
                ID = IDEdit.getText().toString().trim();
                // The empty bean is created before validation, so it has no guid and its first
                // save takes the add path. If validation then fails, the bean is kept but its
                // fields stay unchanged.
                if(customerBean==null){
                    customerBean = new CustomerBean();
                }
                // Checks run in a fixed order and stop at the first failure with a single toast:
                // name empty, mobile empty, mobile format, ID empty, then ID format. Example: a
                // valid name with an empty mobile shows only the mobile-empty message and never
                // reaches the format checks.
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写姓名");
                } else if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.text_mobile_empty);
                } else if (!RegexUtil.isMobileNumber(mobile)) {
                    showToast(R.string.text_validate_mobile);
                } else if (TextUtils.isEmpty(ID)) {
                    showToast("请输入身份证号");
                } else if (!RegexUtil.isIDNumber(ID)) {
                    showToast(R.string.text_validate_ID);
                } else {
                    customerBean.setContactName(name);
                    customerBean.setContactPhone(mobile);
                    customerBean.setContactIdNumber(ID);

                    // A bean with an empty guid is treated as new and goes to addFrequenceContact
                    // with 3, which sends no isOverride field. One with a guid goes to
                    // modifyFrequenceContact.
                    if (TextUtils.isEmpty(customerBean.getGuid())) {
                        addFrequenceContact(3);
                    } else {
                        modifyFrequenceContact();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops any pending reply from reaching the callbacks, which would otherwise
        // call findViewById, setResult or finish on a destroyed activity.
        if (listSubscription != null) listSubscription.unsubscribe();
        if (subscription != null) subscription.unsubscribe();
    }
}
