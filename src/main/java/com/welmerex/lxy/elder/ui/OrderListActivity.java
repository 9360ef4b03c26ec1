/*
 * Shows the user's orders in a pull-to-refresh list loaded page by page through GetOrderDataTask,
 * with an empty-state view when nothing comes back. Pulling down calls refreshData and pulling up
 * calls getMoreData. Both start a new task that shares the single refreshInfo object. A broadcast,
 * a RESULT_OK activity result and a successful cancellation each trigger refreshData as well.
 * Per-row buttons in OrderAdapter open the trip page or the comment or payment screens, call the
 * steward, or cancel the order after a confirmation dialog. The receiver registered in initView is
 * unregistered in onDestroy, where the cancel subscription is also released.
 */
package com.welmerex.lxy.elder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.JsonUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.OrderAdapter;
import com.welmerex.lxy.elder.common.CustomDialogUtil;
import com.welmerex.lxy.elder.common.TelUtil;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderListActivity extends BaseCommonActivity implements View.OnClickListener{
    private static final int REFRESH_ORDER=100;
    private TextView title;
    private View no_data;

    private PullToRefreshListView listview;
    private OrderAdapter adapter;
    /**
     * One instance is shared by every task, so the page position and refresh flag carry over
     * between refreshes and load-more calls.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private MyApplication mApp;

    private ImageView iv_nodata;
    private TextView tv_nodata;

    /**
     * Progress dialog shown only while a cancel request runs.
     */
    private CustomProgressDialog dialog;
    private Subscription subscription;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        setContentView(R.layout.activity_order_list);
    }

    @Override
    protected void initView() {
        dialog = new CustomProgressDialog(this);
        dialog.setResId(R.string.msg_deleting);

        // Any broadcast with this action reloads the list through refreshData. It pairs with the
        // unregisterReceiver call in onDestroy.
        registerReceiver(refreshOrder,new IntentFilter("com.welmerex__lxy_elder.intent.order_refresh"));

        findViewById(R.id.back).setOnClickListener(this);
        listview = findViewById(R.id.list_view);
        adapter = new OrderAdapter(this);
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
                Order order= adapter.getItem(position);
                // Opens the detail page by passing "?id=" followed by the order's guid, together
                // with the detail URL.
                IntentRedirect.linkTo(1, "?id="+order.getGuid(), Links.HTTP_ORDER_DETAIL_URL, thisInstance);
            }
        });

        adapter.setOnClickListener(new OrderAdapter.OnButtonClickListener() {
            @Override
            public void onCancel(final Order order) {
                CustomDialogUtil.showCustomDialog(OrderListActivity.this, "", "取消订单？", "确定", "取消", new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // Inside this listener, dialog is the confirmation dialog passed in, which
                        // hides the activity's field. The progress dialog therefore has to be
                        // reached through OrderListActivity.this.dialog.
                        dialog.dismiss();
                        OrderListActivity.this.dialog.show();
                        // Stored so onDestroy can unsubscribe. A second cancel replaces the handle
                        // to the first.
                        subscription = mApp.getOkHttpApi().getCommonService().cancelOrder(order.getGuid())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<BaseRoot>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (OrderListActivity.this.dialog != null) {
                                            OrderListActivity.this.dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onNext(BaseRoot baseRoot) {
                                        if (OrderListActivity.this.dialog != null) {
                                            OrderListActivity.this.dialog.dismiss();
                                        }

                                        if (baseRoot != null) {
                                            // Only code 1 reloads the list. Other codes show the
                                            // server message, or a generic failure when the
                                            // message is empty. Anything reaching onError only
                                            // closes the progress dialog.
                                            if (baseRoot.getCode() == 1) {
                                                refreshData();
                                            } else {
                                                if (!TextUtils.isEmpty(baseRoot.getMsg())) {
                                                    showToast(baseRoot.getMsg());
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

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
            }

            @Override
            public void onTrip(Order order) {
                IntentRedirect.linkTo(1, "?id="+order.getTripGuid(), Links.HTTP_TRIP_URL, thisInstance);
            }

            @Override
            public void onComment(Order order) {
                Intent intent=new Intent(OrderListActivity.this,CommentActivity.class);
                Bundle bundle=new Bundle();
                // CommentActivity receives the order as a JSON string, while PrePayActivity below
                // receives it as a Serializable, so each target must read its extra in the
                // matching form.
                bundle.putString(CommentActivity.ORDERBEAN, JsonUtil.toJsonString(order));
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onPay(Order order) {
                Intent intent=new Intent(OrderListActivity.this,PrePayActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable(PrePayActivity.ORDER_BEAN,order);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onCall(Order order) {
                TelUtil.getCallIntent(order.getStewardPhone(), R.string.text_call_steward, OrderListActivity.this, "");
            }
        });

        no_data = findViewById(R.id.no_data);
        iv_nodata = findViewById(R.id.iv_nodata);
        tv_nodata = findViewById(R.id.tv_nodata);
        title = findViewById(R.id.title);
        tv_nodata.setText("暂时没有数据\n下拉刷新");
        title.setText("订单");
    }

    @Override
    protected void initData() {
        // The first load goes through the same path as a pull-down refresh.
        refreshData();
    }

    private void refreshData() {
        // The flag marks this as a pull-down refresh, and getMoreData clears it for paging. Both
        // write to the shared refreshInfo before the new task starts.
        refreshInfo.refresh = true;
        new GetOrderDataTask(thisInstance, listview, refreshInfo, adapter).execute();
    }

    private void getMoreData() {
        refreshInfo.refresh = false;
        new GetOrderDataTask(thisInstance, listview, refreshInfo, adapter).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any screen that returns RESULT_OK triggers a reload.
        if(resultCode==RESULT_OK){
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(refreshOrder);
        if (subscription != null) subscription.unsubscribe();
    }

    private BroadcastReceiver refreshOrder=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Inner class, so it can reach mApp, the adapter and the activity's empty-state views. One
     * instance is created per refresh or page load.
     */
    class GetOrderDataTask extends BaseListAsyncTask<Order> {
        private RefreshInfo refreshInfo;

        public GetOrderDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
            // A copy of the reference is kept so onDoInBackground can read the page number and page
            // size.
            refreshInfo = listRefresh;
        }

        @Override
        public List<Order> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {

            HttpResult<List<Order>> result=null;
            try {
                Map<String,String> queryMap=new HashMap<String,String>();
                // Page number and page size come from the shared RefreshInfo through getPage and
                // getAvgpage, and are sent as strings in the query map.
                queryMap.put("pageNum",String.valueOf(refreshInfo.getPage()));
                queryMap.put("pageSize",String.valueOf(refreshInfo.getAvgpage()));

                // Called synchronously here. An IOException becomes NetworkUnavailableException
                // carrying the core library's network-unavailable message.
                result =  mApp.getOkHttpApi().queryOrderList(queryMap);
            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }

            // Code 1 is success, and an empty list is turned into null. Code 2 raises
            // HttpApiException asking the user to log in again. Every other outcome raises
            // HttpParseException.
            if (result != null && result.getCode() == 1 && result.getData()!=null) {
                // Example: a code-1 reply with an empty list returns null, which onAfterRefresh
                // handles exactly like an empty list. A list of three orders is returned as is.
                return result.getData() != null && result.getData().size() > 0 ? result.getData() : null;
            } else {
                if(result!=null && result.getCode() == 2){
                    throw new HttpApiException("请重新登录");
                }
                throw new HttpParseException("数据解析异常");
            }
        }

        @Override
        protected void onAfterRefresh(List<Order> list) {
            super.onAfterRefresh(list);
            // Null or empty clears the adapter and shows no_data, also setting it as the list's
            // empty view. Any rows leave no_data hidden. The base method runs first.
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
            // After the base handling, asks the user to log in again and calls reLogin on the user
            // profile.
            super.onHttpRequestError();
            showToast("请重新登录");
            mApp.userProfile.reLogin();
        }
    }

}
