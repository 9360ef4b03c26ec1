/*
 * Lists, page by page, the orders of the user passed to newInstance, with pull-down refresh,
 * pull-up loading and an empty-state view. newInstance stores the IntimateBean in the arguments
 * and preparedCreate reads it back. refreshData and getMoreData each set the flag on the one
 * shared RefreshInfo and then run a GetOrderDataTask, which reads the page and page size from it
 * and fetches that user's orders into the shared adapter. Rows and adapter buttons open the order
 * or trip web pages, the pay screen, or a call to the order's steward.
 */
package com.welmerex.lxy.elder.fragment.intimate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.IntimateBean;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.IntimateOrderAdapter;
import com.welmerex.lxy.elder.common.TelUtil;
import com.welmerex.lxy.elder.ui.PrePayActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntimateOrderFragment extends BaseCommonFragment implements View.OnClickListener {
    private static final String TAG = "IntimateOrderFragment";
    private MyApplication mApp;
    private PullToRefreshListView listview;
    /**
     * Shared by every task created here; each load sets its refresh flag just before creating the
     * task, and the task reads page and page size from this same object.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private IntimateOrderAdapter adapter;//构造adapter
    private ImageView iv_nodata;
    private TextView tv_nodata;
    private View no_data;
    private CustomProgressDialog dialog;
    /**
     * The user given to newInstance, kept in the arguments so each instance, and one the system
     * recreates, queries its own user.
     */
    private IntimateBean intimateDetail;
    private static final String INTIMATE = "intimate";

    private static final int REFRESH_ORDER = 100;

    /**
     * The bean is stored under INTIMATE and preparedCreate reads it back with the same key, so
     * both must use that constant.
     */
    public static IntimateOrderFragment newInstance(IntimateBean intimate){
        IntimateOrderFragment fragment = new IntimateOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTIMATE, intimate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication)mApplication;
        // A fragment built without newInstance has no arguments, so newInstance is the way to
        // create one.
        intimateDetail = (IntimateBean) getArguments().getSerializable(INTIMATE);
        return R.layout.fragment_intimate_order;
    }

    @Override
    protected void initView() {
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        dialog.setResId(R.string.msg_deleting);
        listview = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new IntimateOrderAdapter(getActivity());
        listview.setAdapter(adapter);
        // Pull-down reloads and pull-up asks for more, both through the shared refreshInfo.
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
                Order order = adapter.getItem(position);
                // The order guid goes in the query, so guid abc gives "?id=abc" together with the
                // order-detail link.
                IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "?id=" + order.getGuid(), Links.HTTP_ORDER_DETAIL_URL, thisInstance);
            }
        });
        adapter.setOnClickListener(new IntimateOrderAdapter.OnButtonClickListener() {
            @Override
            public void onTrip(Order order) {
                // Uses the order's trip guid, not its own, and adds fromIntimate=1, the same query
                // the trip list in IntimateTripFragment sends.
                IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "?fromIntimate=1&id=" + order.getTripGuid(), Links.HTTP_TRIP_URL, thisInstance);
            }

            @Override
            public void onPay(Order order) {
                // The whole Order is passed serialized under the key order_bean.
                Intent intent = new Intent(getActivity(), PrePayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_bean", order);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onCall(Order order) {
                // Places the call to the phone number of that order's steward.
                TelUtil.getCallIntent(order.getStewardPhone(), R.string.text_call_steward,getActivity(),"");
            }
        });

        no_data = findViewById(R.id.no_data);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // The hint reads "no data for now, pull down to refresh"; it shows whenever a load ends
        // empty.
        tv_nodata.setText("暂时没有数据\n下拉刷新");
    }

    @Override
    protected void initData() {
        // The first load is a full refresh for the user taken from the arguments.
        refreshData();
    }

    private void refreshData(){
        // The flag must be set on the shared object before the task is created, because the task
        // reads it from that same instance.
        refreshInfo.refresh = true;
        new GetOrderDataTask(thisInstance, listview, refreshInfo, adapter).execute();
    }

    private void getMoreData(){
        refreshInfo.refresh = false;
        new GetOrderDataTask(thisInstance, listview, refreshInfo, adapter).execute();
    }
    /**
     * Task
     */
    class GetOrderDataTask extends BaseListAsyncTask<Order> {

        /**
         * The same object as the fragment's refreshInfo, kept so the background call can read the
         * page number and size.
         */
        private RefreshInfo refreshInfo;

        public GetOrderDataTask(Context context,
                               PullToRefreshListView listView,
                               RefreshInfo listRefresh,
                               BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);

            this.refreshInfo = listRefresh;
        }

        /**
         * Returns the page only when code is 1 and the list is non-empty. It returns null on an
         * empty list. An IOException throws NetworkUnavailableException, code 2 throws
         * HttpApiException. Any other code, or code 1 with null data, throws HttpParseException.
         */
        @Override
        public List<Order> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException{
            HttpResult<List<Order>> result = null;
            try {
                Map<String, String> queryMap = new HashMap<>();
                // Page number and size are sent as strings; the endpoint also takes the user guid
                // from the arguments, e.g. page 2 of size 10 sends "2" and "10".
                queryMap.put("pageNum",String.valueOf(this.refreshInfo.getPage()));
                queryMap.put("pageSize",String.valueOf(this.refreshInfo.getAvgpage()));
                queryMap.put("userId",intimateDetail.getUser().getGuid());
                result = mApp.getOkHttpApi().queryOrderList(queryMap);
            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }
            // A null result falls into the else branch and is reported as a parse error, not as a
            // network error.
            if(result!=null && result.getCode()==1&&null!=result.getData()){
                    if(result.getData()!=null&&result.getData().size()>0){
                        return result.getData();
                    }
            }else {
                if (result!=null && result.getCode() == 2) {
                    throw new HttpApiException("请重新登录");
                }else {
                    throw new HttpParseException("数据解析异常");
                }
            }
            return null;
        }

        @Override
        protected void onAfterRefresh(List<Order> items) {
            super.onAfterRefresh(items);
            // Null and empty are treated alike: the adapter is emptied and notified so old rows
            // disappear, and no_data becomes the list's empty view.
            if(items!=null&&!items.isEmpty()){
                no_data.setVisibility(View.GONE);
            }else {
                adapter.clear();
                adapter.notifyDataSetChanged();
                no_data.setVisibility(View.VISIBLE);
                listview.setEmptyView(no_data);
            }
        }

        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
            // Calls reLogin on the user profile and shows the same message that the code-2 branch
            // puts in its HttpApiException.
            mApp.userProfile.reLogin();
            showToast("请重新登录");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from an activity started for a result reloads the list; other result codes
        // leave it as it is.
        if(resultCode == Activity.RESULT_OK){
            refreshData();
        }
    }
}
