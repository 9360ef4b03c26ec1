/*
 * Collects the travellers for a chosen departure group and turns them into an order. The customers
 * list always holds at least one row: initData adds an empty one, and deleting the last row puts
 * an empty one back. Each row opens OptimizeCustomerActivity for a result; editPosition remembers
 * which row, and onActivityResult writes the returned traveller into it. refreshCustomers redraws
 * the list and the price line after every change, and initData relies on the adapter and views set
 * up in initView. createOrder checks the rows and the terms, posts JSON, and on success opens
 * PrePayActivity and closes this screen.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.NoScrollListView;

import com.bradedor.net.pension.net.model.CustomerBean;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.AddCustomerAdapter;
import com.welmerex.lxy.elder.tool.TimeUtil;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Booking step after a departure group is chosen: one row per traveller, each filled in
 * OptimizeCustomerActivity, the order terms, then the order is created and paid in
 * PrePayActivity.
 */
public class AddCustomerActivity extends BaseCommonActivity implements View.OnClickListener {
    public static final String GROUP_BEAN = "group_bean";
    public static final String PRODUCT_BEAN = "product_bean";
    /**
     * onActivityResult ignores any request code other than this one.
     */
    private static final int REQUEST_CUSTOMER = 100;

    private ProjectBean project;
    private ProjectBean.Group group;
    private List<CustomerBean> customers = new ArrayList<>();
    private AddCustomerAdapter adapter;
    /**
     * The row whose traveller is being filled in OptimizeCustomerActivity.
     */
    private int editPosition;

    private TextView order_detail;
    private CheckBox agreeCheck;
    private CustomProgressDialog dialog;
    private MyApplication mApp;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_customer);
        // mApplication comes from the base class. The cast gives access to the network API and the
        // user profile.
        mApp = (MyApplication) mApplication;
    }

    @Override
    protected void initView() {
        dialog = new CustomProgressDialog(this, R.style.dialog);
        dialog.setResId(R.string.text_submit_loading);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_customer).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        agreeCheck = findViewById(R.id.agree_checkbox);
        order_detail = findViewById(R.id.order_detail);

        NoScrollListView listView = findViewById(R.id.list_view);
        adapter = new AddCustomerAdapter(this, customers);
        listView.setAdapter(adapter);
        adapter.setOnEditClickListener(new AddCustomerAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int position, CustomerBean customerBean) {
                // The position is stored before the form opens, because the traveller only comes
                // back later in onActivityResult.
                editPosition = position;
                Intent intent = new Intent(AddCustomerActivity.this, OptimizeCustomerActivity.class);
                // A filled row is edited; an empty one opens the form with the frequent travellers.
                if (!TextUtils.isEmpty(customerBean.getGuid())) {
                    intent.putExtra(OptimizeCustomerActivity.CUSTOMERBEAN, customerBean);
                }
                startActivityForResult(intent, REQUEST_CUSTOMER);
            }
        });
        adapter.setOnDeleteClickListener(new AddCustomerAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                // If the removed row was the last one, an empty row replaces it, so an order
                // always has at least one traveller slot.
                customers.remove(position);
                if (customers.isEmpty()) {
                    customers.add(new CustomerBean());
                }
                refreshCustomers();
            }
        });
    }

    @Override
    protected void initData() {
        // group is not null-checked here, in refreshCustomers or in createOrder, so the starting
        // intent has to carry GROUP_BEAN. project may be missing; then the title stays unset and
        // createOrder uses the "projectId" extra instead.
        group = (ProjectBean.Group) getIntent().getSerializableExtra(GROUP_BEAN);
        project = (ProjectBean) getIntent().getSerializableExtra(PRODUCT_BEAN);
        if (project != null) {
            ((TextView) findViewById(R.id.pro_title)).setText(project.getProTitle());
        }
        String date;
        // stampToDate throws for a null or non-numeric start date, and the placeholder is shown
        // instead.
        try {
            date = TimeUtil.stampToDate(group.getStartDate());
        } catch (Exception e) {
            date = "xx-xx";
        }
        ((TextView) findViewById(R.id.start_date)).setText("出发日期：" + date + " " + group.getDayWeek());
        customers.add(new CustomerBean());
        refreshCustomers();
    }

    private void refreshCustomers() {
        adapter.notifyDataSetChanged();
        // Shows the unit price and the head count, not a total. For example, price 1999 with three
        // rows shows "¥ 1999 * 3人".
        order_detail.setText("¥ " + group.getProPrice() + " * " + customers.size() + "人");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_customer:
                customers.add(new CustomerBean());
                refreshCustomers();
                break;
            case R.id.agreement:
                IntentRedirect.linkTo(1, "", Links.HTTP_ORDER_AGREEMENT_URL, thisInstance);
                break;
            case R.id.submit_btn:
                createOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUSTOMER && resultCode == RESULT_OK && data != null) {
            CustomerBean customer = (CustomerBean) data.getSerializableExtra(OptimizeCustomerActivity.CUSTOMERBEAN);
            // A cancelled form leaves the row unchanged. If the list has shrunk since the form
            // opened, the result is dropped rather than written past the end.
            if (customer != null && editPosition < customers.size()) {
                customers.set(editPosition, customer);
                refreshCustomers();
            }
        }
    }

    /**
     * Sends the project, the departure date and the travellers' guids; the server prices the
     * order from the group and the number of travellers.
     */
    private void createOrder() {
        // Guids are joined with commas in row order, e.g. "a1,b2". The first row without a guid
        // stops the submit, so every empty row has to be filled or deleted first.
        StringBuilder memGuids = new StringBuilder();
        for (CustomerBean customer : customers) {
            if (TextUtils.isEmpty(customer.getGuid())) {
                showToast("请完善成员信息");
                return;
            }
            if (memGuids.length() > 0) {
                memGuids.append(",");
            }
            memGuids.append(customer.getGuid());
        }
        // The terms are checked after the travellers, so a missing traveller is reported first.
        if (!agreeCheck.isChecked()) {
            showToast("请阅读并同意预订协议");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("proGuid", project != null ? project.getGuid() : getIntent().getStringExtra("projectId"));
            jsonObject.put("startDate", group.getStartDate());
            jsonObject.put("memGuids", memGuids.toString());
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // The progress dialog opens before the request, and both onError and onNext dismiss it.
        dialog.show();
        // The call runs on the io scheduler, and results come back on the main thread so views and
        // toasts can be touched.
        mApp.getOkHttpApi().getCommonService().createOrder(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<Order>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        showToast("订单提交失败");
                    }

                    @Override
                    public void onNext(HttpResult<Order> result) {
                        dialog.dismiss();
                        // Code 1 with data is success, and code 2 means the login has expired. Any
                        // other result shows the server's message when there is one, or a generic
                        // failure otherwise.
                        if (result != null && result.getCode() == 1 && result.getData() != null) {
                            Intent intent = new Intent(AddCustomerActivity.this, PrePayActivity.class);
                            intent.putExtra(PrePayActivity.ORDER_BEAN, result.getData());
                            startActivity(intent);
                            // finish() removes this form, so going back from payment does not
                            // return here.
                            finish();
                        } else if (result != null && result.getCode() == 2) {
                            showToast("请重新登录");
                            mApp.userProfile.reLogin();
                        } else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                            showToast(result.getMsg());
                        } else {
                            showToast("订单提交失败");
                        }
                    }
                });
    }
}
