/*
 * Lists the user's IntimateBean entries in a paged pull-to-refresh list, working in one of two
 * modes chosen by the DAIFU extra. In the normal mode a tap opens IntimateDetailActivity for the
 * tapped entry. In daifu mode a tap sends a daifFu request with that entry's user guid and the
 * DF_ORDER_ID order id, and on code 1 the screen returns RESULT_OK and closes. The first load and
 * header pulls call refreshData, and footer pulls call getMoreData. Both set the shared
 * refreshInfo.refresh flag and start a GetIntimateDataTask. That task fetches one page in the
 * background and then shows or hides the no-data view.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.IntimateBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.IntimateAdapter;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IntimateAccountActivity extends BaseCommonActivity implements View.OnClickListener {
    private IntimateAdapter adapter;
    /**
     * One RefreshInfo is shared by every GetIntimateDataTask; its page values become the pageNum
     * and pageSize of each request.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private PullToRefreshListView listview;
    private MyApplication mApp;
    /**
     * Set once in initData from the Intent; decides what an item tap does.
     */
    private boolean isDaiFu = false;
    /**
     * Only read in daifu mode, so it may stay null when the screen is opened normally.
     */
    private String dfOrderId;
    private View no_data;
    private ImageView iv_nodata;
    private TextView tv_nodata;
    private CustomProgressDialog dialog;
    public static final String DAIFU = "daifu";
    public static final String DF_ORDER_ID = "order_id";

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        setContentView(R.layout.activity_intimate_list);
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        listview = findViewById(R.id.list_view);
        adapter = new IntimateAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                getMoreData();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isDaiFu) {
                    // dialog is created in initData and is dismissed in both onError and onNext.
                    dialog.show();
                    Map<String, String> queryMap = new HashMap<String, String>();
                    // The request identifies the tapped entry by its user's guid, not by the entry
                    // itself.
                    queryMap.put("userGuid", adapter.getItem(position).getUser().getGuid());
                    queryMap.put("orderId", dfOrderId);
                    // The request runs on the io scheduler and its callbacks arrive on the main
                    // thread, where they can dismiss the dialog and show toasts.
                    mApp.getOkHttpApi().getService().daifFu(queryMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommonRoot>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Every failure, whatever its cause, shows this same
                            // network-interrupted message.
                            showToast("网络中断，请检查您的网络状态");
                        }

                        @Override
                        public void onNext(CommonRoot commonRoot) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Only code 1 counts as success. A null body or any other code just
                            // dismisses the dialog, with no message, and the screen stays open.
                            if (commonRoot != null && commonRoot.getCode() == 1) {
                                // The result is set before finish so that the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                showToast("已经通知对方进行代付");
                                finish();
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(IntimateAccountActivity.this, IntimateDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // IntimateBean must implement Serializable, or this cast fails at runtime when
                    // an entry is tapped in normal mode.
                    bundle.putSerializable(IntimateDetailActivity.INTIMATEBEAN, (Serializable) adapter.getItem(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        no_data = findViewById(R.id.no_data);
        iv_nodata = findViewById(R.id.iv_nodata);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_nodata.setText("暂时没有数据\n下拉刷新");
    }

    @Override
    protected void initData() {
        // The dialog is built here, before any request, because only the item-tap handler shows
        // it.
        dialog = new CustomProgressDialog(this, R.style.dialog);
        dialog.setResId(R.string.text_submit_loading);
        isDaiFu = getIntent().getBooleanExtra(DAIFU, false);
        dfOrderId = getIntent().getStringExtra(DF_ORDER_ID);
        // Loads the first page as soon as the mode and order id are known.
        refreshData();
    }

    private void refreshData() {
        // true marks a header pull; getMoreData sets false before loading the next page with the
        // same RefreshInfo.
        refreshInfo.refresh = true;
        new GetIntimateDataTask(thisInstance, listview, refreshInfo, adapter).execute();
    }

    private void getMoreData() {
        refreshInfo.refresh = false;
        new GetIntimateDataTask(thisInstance, listview, refreshInfo, adapter).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_btn:
                Intent intent = new Intent(this, AddIntimateActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * An inner (non-static) class, so it reaches the activity's mApp, adapter, listview and
     * no_data. Its refreshInfo field points to the same object that the activity passes in.
     */
    class GetIntimateDataTask extends BaseListAsyncTask<IntimateBean> {
        private RefreshInfo refreshInfo;

        public GetIntimateDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
            this.refreshInfo = listRefresh;
        }

        @Override
        public List<IntimateBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
            HttpResult<List<IntimateBean>> result = null;
            try {
                Map<String, String> queryMap = new HashMap<String, String>();
                // Paging comes from RefreshInfo: getPage() becomes the page number and
                // getAvgpage() the page size.
                queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
                queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
                // queryIntimateList is called synchronously on the background thread. An
                // IOException becomes a NetworkUnavailableException carrying the core
                // network-unavailable text.
                result = mApp.getOkHttpApi().queryIntimateList(queryMap);
            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }
            // Success requires code 1 and non-null data. Code 2 becomes an HttpApiException asking
            // for a new login; every other failure becomes an HttpParseException.
            if (result == null || result.getCode() != 1 || result.getData() == null) {
                // Code 2 means the login is no longer valid; every other failure, including a null
                // result, is reported as a parse error.
                if (result != null && result.getCode() == 2) {
                    throw new HttpApiException("请重新登录");
                } else {
                    throw new HttpParseException("数据解析异常");
                }
            }
            // data is non-null by this point, so null is returned only for an empty list, and
            // onAfterRefresh treats null and empty the same way.
            return result.getData() != null && result.getData().size() > 0 ? result.getData() : null;
        }

        @Override
        protected void onAfterRefresh(List<IntimateBean> list) {
            super.onAfterRefresh(list);
            // An empty or null page clears the adapter and sets no_data as the list's empty view,
            // so the "pull to refresh" hint appears.
            if (list == null || list.isEmpty()) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                no_data.setVisibility(View.VISIBLE);
                listview.setEmptyView(no_data);
            } else {
                no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
            // Shows the re-login message and then asks userProfile to start a new login.
            showToast("请重新登录");
            mApp.userProfile.reLogin();
        }
    }
}
