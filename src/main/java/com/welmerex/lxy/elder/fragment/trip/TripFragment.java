/*
 * Shows the user's trip list in a pull-to-refresh list, under a header that holds the trip count
 * and a row of recommended projects. initData shows the refresh indicator and calls getClassics,
 * which fetches boutique projects. Whether that request succeeds or fails, getClassics then calls
 * refreshData, so the recommendations are already stored when the first trip page arrives.
 * refreshData and getMoreData share one RefreshInfo, set its refresh flag and run GetDataTask.
 * GetDataTask fetches a page in the background, posts the total count to the handler and returns
 * the trips. onAfterRefresh then rebuilds the recommendation gallery or shows the empty view, and
 * a request error leads to a re-login.
 */
package com.welmerex.lxy.elder.fragment.trip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.model.ProjectRoot;
import com.bradedor.net.pension.net.model.TripBean;
import com.bradedor.net.pension.net.model.TripRoot;
import com.bradedor.net.pension.net.url.Links;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.TripAdapter;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TripFragment extends BaseCommonFragment implements OnClickListener {
    private static final String TAG = "TripFragment";
    private static final boolean DEBUG = true;
    /**
     * Header container that holds one inflated view per recommended project; it is emptied before
     * each rebuild.
     */
    private LinearLayout item_gallery;
    private MyApplication mApp;
    /*
    * 推荐项目数据
    * */
    private ProjectRoot projectClassic;
    private LinearLayout layout_classic;
    /**
     * Shared by every GetDataTask: its page and page size become the query, and refreshData sets
     * its refresh flag to true while getMoreData sets it to false.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private TripAdapter tripAdapter;
    private View no_data;
    private LinearLayout headView;
    private ImageView iv_nodata;
    private TextView tv_nodata;
    private TextView trip_count;
    /**
     * Updates the count text on the main thread for GetDataTask, which works in the background.
     * For example, arg1 = 3 gives "您有3个行程记录".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    trip_count.setText("您有" + msg.arg1 + "个行程记录");
                    break;

            }
        }
    };

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        // Casts the base class's application to reach the HTTP service, and returns the layout the
        // base class inflates.
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_trip;
    }

    @Override
    protected void initView() {
        // The header is inflated without a parent and added to the list later, so its views are
        // looked up on headView rather than through findViewById.
        headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.activity_trip_head, null);
        item_gallery = headView.findViewById(R.id.item_gallery);
        layout_classic = headView.findViewById(R.id.layout_classic);
        trip_count = headView.findViewById(R.id.trip_count);
        tripListView = (PullToRefreshListView) findViewById(R.id.trip_list_view);
        tripAdapter = new TripAdapter(getActivity());
        tripListView.setAdapter(tripAdapter);
        tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header added in initView takes list position 0, so the adapter index is one
                // less than the clicked position.
                TripBean trip = tripAdapter.getItem(position - 1);
                // Opens the trip page as a web link, appending ?id=<guid> to the trip URL.
                IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "?id=" + trip.getGuid(), Links.HTTP_TRIP_URL, thisInstance);

            }
        });
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tripListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {


            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                getMoreData();
            }
        });

        no_data = findViewById(R.id.no_data);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_nodata.setText("暂时没有数据\n下拉刷新");
        // The header is added as not selectable, so tapping it does not reach the item click
        // handler.
        tripListView.getActualListView().addHeaderView(headView, null, false);

    }

    /**
     * Assigned in initView; the refresh callbacks and every GetDataTask use it.
     */
    private PullToRefreshListView tripListView;

    @Override
    protected void initData() {

        // Shows the refresh indicator before either request starts, so the wait for both requests
        // appears as one refresh.
        tripListView.showRefreshView();
        //初始化推荐项目数据，完成后再加载行程列表
        getClassics();

    }

    /*
    * 获取推荐项目数据
    * */
    public void getClassics() {
        Map<String, String> queryMap = new HashMap<>();
        // isBoutique = 1 asks the service for recommended projects only.
        queryMap.put("isBoutique", "1");
        mApp.getOkHttpApi().getService().getProjectClassic(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProjectRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The trip list still loads on failure; projectClassic keeps its previous
                        // value, which is null on the first load, and the gallery is then hidden.
                        refreshData();
                    }

                    @Override
                    public void onNext(ProjectRoot projectRoot) {
                        projectClassic = projectRoot;
                        refreshData();
                    }
                });
    }

    /**
     * Pull-down reload: sets refresh to true before starting a new task with the shared
     * RefreshInfo.
     */
    private void refreshData() {
        refreshInfo.refresh = true;
     new GetDataTask(thisInstance, tripListView, refreshInfo, tripAdapter).execute();
    }

    /**
     * Pull-up load: sets refresh to false, so the base task uses the same shared state to load a
     * further page.
     */
    private void getMoreData() {
        refreshInfo.refresh = false;
       new GetDataTask(thisInstance, tripListView, refreshInfo, tripAdapter).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG)
            Log.v(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG)
            Log.v(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (DEBUG)
            Log.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DEBUG)
            Log.v(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (DEBUG)
            Log.v(TAG, "onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG)
            Log.v(TAG, "onSaveInstanceState()");
    }

    @Override
    public void onDestroyView() {
        if (DEBUG)
            Log.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Keeps its own reference to the shared RefreshInfo so the background work can read the page
     * and page size.
     */
    class GetDataTask extends BaseListAsyncTask<TripBean> {
        private RefreshInfo refreshInfo;

        public GetDataTask(Context context, PullToRefreshListView listView,
                           RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
            refreshInfo = listRefresh;
        }

        @Override
        public List<TripBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
            // An IOException throws NetworkUnavailableException without posting a count, so the
            // count text keeps its old value.
            List<TripBean> list = null;
            TripRoot tripRoot = null;
            try {
                Map<String, String> queryMap = new HashMap<>();
                // Page number and page size come from RefreshInfo, so the base task's paging state
                // decides which page is requested.
                queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
                queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
                tripRoot = mApp.getOkHttpApi().queryTripData(queryMap);

            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }
            // There are three outcomes. Code 1 with data posts the totalNum count. Code 2 throws
            // HttpApiException without posting. Any other reply, including null, posts a count of
            // 0 and throws HttpParseException. For example, code 1 with totalNum 5 and no trips
            // shows 5 but returns null.
            Message msg = new Message();
            msg.what = 1;
            if (tripRoot != null && tripRoot.getCode() == 1 && tripRoot.getData() != null) {
                msg.arg1 = tripRoot.getData().getTotalNum();
                mHandler.sendMessage(msg);

                // A null or empty trip list leaves the result null, which onAfterRefresh treats as
                // no data.
                if (tripRoot.getData().getTrips() != null
                        && tripRoot.getData().getTrips().size() > 0) {
                    list = tripRoot.getData().getTrips();
                }
            } else {
                if (tripRoot != null && tripRoot.getCode() == 2) {
                    // Code 2 means the session needs a new login; no count is posted for it.
                    throw new HttpApiException("请重新登录");
                } else {
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                    throw new HttpParseException("数据解析异常");

                }
            }
            return list;

        }

        /**
         * Runs after the base class has handled the items. A non-empty page hides the no-data view
         * and rebuilds the recommendations; an empty or null page clears the list and shows the
         * no-data view instead.
         */
        @Override
        protected void onAfterRefresh(List<TripBean> items) {
            super.onAfterRefresh(items);
            if (items != null && !items.isEmpty()) {
                no_data.setVisibility(View.GONE);


                // The gallery is rebuilt only when trips exist and recommendations were loaded;
                // otherwise it is hidden.
                if (projectClassic != null && projectClassic.getData() != null && projectClassic.getData().size() > 0) {
                    layout_classic.setVisibility(View.VISIBLE);
                    // Removing the old views first stops repeated refreshes from adding the same
                    // recommendations again.
                    item_gallery.removeAllViews();
                    for (int i = 0; i < projectClassic.getData().size(); i++) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_trip_recommend, null);
                        SimpleDraweeView img = view.findViewById(R.id.image);
                        TextView title = view.findViewById(R.id.name);
                        // A final copy of the loop index lets each click listener open its own
                        // project.
                        final int curPosition = i;
                        img.setImageURI(Uri.parse(projectClassic.getData().get(i).getPicUrl()));
                        item_gallery.addView(view);
                        title.setText(projectClassic.getData().get(i).getProTitle());
                        img.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Looks up the project by the captured index when the click
                                // happens.
                                ProjectBean project = projectClassic.getData().get(curPosition);
                                Bundle bundle = new Bundle();
                                bundle.putString("projectId", project.getGuid());
                                startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
                            }
                        });
                    }
                } else {
                    layout_classic.setVisibility(View.GONE);
                }

            } else {
                // Clears stale rows so an empty reply leaves the list empty, with no_data set as
                // its empty view.
                tripAdapter.clear();
                tripAdapter.notifyDataSetChanged();
                no_data.setVisibility(View.VISIBLE);
                tripListView.setEmptyView(no_data);


            }
        }

        /**
         * After the base class handles the error, shows a re-login toast and starts a re-login
         * through the application's user profile.
         */
        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
            showToast("请重新登录");
            mApp.userProfile.reLogin();
        }
    }


}
