/*
 * Lists, page by page, the trips of the user passed to newInstance, with pull-down refresh,
 * pull-up loading and an empty-state view, in the same way IntimateOrderFragment lists orders. The
 * bean travels through the arguments and is read in preparedCreate. refreshData and getMoreData
 * set the flag on one shared RefreshInfo before each GetDataTask. The task reads the page from
 * that object, fetches the user's trips and takes the list out of TripRoot's data, and tapping a
 * row opens the trip web page.
 */
package com.welmerex.lxy.elder.fragment.intimate;

import android.content.Context;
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

import com.bradedor.net.pension.net.model.IntimateBean;
import com.bradedor.net.pension.net.model.TripBean;
import com.bradedor.net.pension.net.model.TripRoot;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.TripAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntimateTripFragment extends BaseCommonFragment implements View.OnClickListener {
    private static final String TAG = "IntimateTripFragment";
    private MyApplication mApp;
    private PullToRefreshListView listview;
    /**
     * Shared by every task created here; each load sets its refresh flag before creating the task,
     * which reads the page and page size from this object.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private TripAdapter tripAdapter;//构造adapter
    private ImageView iv_nodata;
    private TextView tv_nodata;
    private View no_data;
    /**
     * The user given to newInstance, kept in the arguments so each instance, and one the system
     * recreates, queries its own user.
     */
    private IntimateBean intimateDetail;
    private static final String INTIMATE = "intimate";

    /**
     * The bean is stored under INTIMATE and preparedCreate reads it back with the same key.
     */
    public static IntimateTripFragment newInstance(IntimateBean intimate){
        IntimateTripFragment fragment = new IntimateTripFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTIMATE, intimate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication)mApplication;
        // A fragment built without newInstance has no arguments, so it must be created through
        // newInstance.
        intimateDetail = (IntimateBean) getArguments().getSerializable(INTIMATE);
        return R.layout.fragment_intimate_trip;
    }

    @Override
    protected void initView() {
        listview = (PullToRefreshListView) findViewById(R.id.list_view);
        tripAdapter = new TripAdapter(getActivity());
        listview.setAdapter(tripAdapter);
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
                TripBean trip = tripAdapter.getItem(position);
                // Sends the same fromIntimate=1 query as the trip button in the order list, here
                // with the trip's own guid.
                IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "?fromIntimate=1&id=" + trip.getGuid(), Links.HTTP_TRIP_URL, thisInstance);
            }
        });

        no_data = findViewById(R.id.no_data);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // The hint reads "no data for now, pull down to refresh" and appears whenever a load ends
        // empty.
        tv_nodata.setText("暂时没有数据\n下拉刷新");
    }

    @Override
    protected void initData() {
        // The first load is a full refresh for the user taken from the arguments.
        refreshData();
    }

    private void refreshData(){
        // The flag must be set before the task is created, because the task reads it from this
        // same instance.
        refreshInfo.refresh = true;
        new GetDataTask(thisInstance, listview, refreshInfo, tripAdapter).execute();
    }

    private void getMoreData(){
        refreshInfo.refresh = false;
        new GetDataTask(thisInstance, listview, refreshInfo, tripAdapter).execute();
    }
    /**
     * Task
     */
    class GetDataTask extends BaseListAsyncTask<TripBean> {

        /**
         * The same object as the fragment's refreshInfo, kept so the background call can read the
         * page number and size.
         */
        private RefreshInfo refreshInfo;

        public GetDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);

            this.refreshInfo = listRefresh;
        }

        @Override
        public List<TripBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException{
            TripRoot tripRoot = null;
            try {
                Map<String, String> queryMap = new HashMap<>();
                // Page number and size are sent as strings along with the user guid from the
                // arguments, e.g. page 1 of size 10 sends "1" and "10".
                queryMap.put("pageNum",String.valueOf(this.refreshInfo.getPage()));
                queryMap.put("pageSize",String.valueOf(this.refreshInfo.getAvgpage()));
                queryMap.put("userId",intimateDetail.getUser().getGuid());
                tripRoot = mApp.getOkHttpApi().queryTripData(queryMap);
            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }
            // Returns the trips only for code 1 with data whose trip list has entries. Code 1 with
            // a missing or empty trip list reaches return null, code 2 throws HttpApiException,
            // and a null root, missing data or any other code throws HttpParseException. For
            // example, code 1 with zero trips returns null.
            if(tripRoot!=null && tripRoot.getCode()==1&&null!=tripRoot.getData()){
                if(tripRoot.getData().getTrips()!=null&&tripRoot.getData().getTrips().size()>0){
                    return tripRoot.getData().getTrips();
                }
            }else {
                if (tripRoot!=null && tripRoot.getCode() == 2) {
                    throw new HttpApiException("请重新登录");
                }else {
                    throw new HttpParseException("数据解析异常");
                }
            }
            return null;
        }

        @Override
        protected void onAfterRefresh(List<TripBean> items) {
            super.onAfterRefresh(items);
            // Null and empty are treated alike: the adapter is emptied and notified so old rows
            // disappear, and no_data becomes the list's empty view.
            if(items!=null&&!items.isEmpty()){
                no_data.setVisibility(View.GONE);
            }else {
                tripAdapter.clear();
                tripAdapter.notifyDataSetChanged();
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
}
