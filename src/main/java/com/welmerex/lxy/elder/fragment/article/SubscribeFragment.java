/*
 * Shows either a grid of subscription tags to pick from or a pull-to-refresh list of articles from
 * the user's subscriptions, choosing between them from the server's tag reply. initData calls
 * getSubscribeList; a reply with flag 1 switches to the list and loads it through
 * GetSubscribeDataTask, and any other flag fills the grid. Pressing confirm sends the picked tag
 * ids through submitSubscribe, which reloads the list on success. Both list loads share one
 * RefreshInfo whose refresh flag is set just before each task runs, and a logout broadcast reruns
 * getSubscribeList.
 */
package com.welmerex.lxy.elder.fragment.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.SubscribeTag;
import com.bradedor.net.pension.net.model.Tag;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.action.ActionCode;
import com.welmerex.lxy.elder.adapter.SubArticleAdapter;
import com.welmerex.lxy.elder.adapter.SubscribeAdapter;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so that confirmBtn's clicks arrive in onClick, which routes by view
 * id.
 */
public class SubscribeFragment extends BaseCommonFragment implements View.OnClickListener {

    private static final String TAG = "SubscribeFragment";

    private PullToRefreshListView sub_listview;
    private SubArticleAdapter articleAdapter;
    private RelativeLayout layout_list;
    private LinearLayout layout_subscribe;
    private MyApplication mApp;

    private MyGridView gridView;
    private TextView confirmBtn;
    private SubscribeAdapter subAdapter;
    private CustomProgressDialog dialog;

    private View no_data;
    private ImageView iv_nodata;
    private TextView tv_nodata;

    /**
     * Tags from the latest code-1 tag reply; it is cleared on every such reply and handed to
     * subAdapter.updateData when the reply carries tags.
     */
    private List<Tag> allSubList = new ArrayList<>();


    /**
     * Shared by refreshData, getMoreData and every GetSubscribeDataTask; the task reads its page
     * and avgpage to build the pageNum and pageSize query.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private String categoryId = "";
    /**
     * Set in onClick from the grid's selection and read by submitSubscribe; an empty value means
     * nothing was picked and no request is sent.
     */
    private String tagIds = "";

    public static SubscribeFragment newInstance() {
        return new SubscribeFragment();
    }

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        // The base class's mApplication is cast here so later code can reach getOkHttpApi and
        // userProfile; the returned id is the layout to inflate.
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_subscribe;
    }

    @Override
    protected void initView() {

        // Registered before any view lookup and unregistered in onDestroy; while registered, a
        // logout makes the fragment ask the server for its tag state again.
        registerReceiver(mLogoutReceiver, new IntentFilter(ActionCode.INTENT_ACTION_LOGOUT));

        confirmBtn = (TextView) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(this);
        layout_list = (RelativeLayout) findViewById(R.id.layout_list);
        layout_subscribe = (LinearLayout) findViewById(R.id.layout_subscribe);
        gridView = (MyGridView) findViewById(R.id.girdview);
        subAdapter = new SubscribeAdapter(getActivity(), new ArrayList<Tag>());
        gridView.setAdapter(subAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Selection state is kept by the adapter; confirm reads it back later through
                // getSelectedTagIds.
                subAdapter.updateSelectData(position);
            }
        });


        sub_listview = (PullToRefreshListView) findViewById(R.id.list_view);
        articleAdapter = new SubArticleAdapter(getActivity());
        sub_listview.setAdapter(articleAdapter);
        sub_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//订阅详情
                // The tapped row's article guid is passed under the key "articleId" to
                // ArticleDetailFragment, hosted by MockActivity.
                Article article = articleAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("articleId", article.getGuid());
                startActivity(MockActivity.genIntent(ArticleDetailFragment.class, bundle));
            }
        });

        // A header pull reloads and a footer pull asks for more; both run GetSubscribeDataTask and
        // differ only in the refresh flag they set first.
        sub_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                getMoreData();
            }
        });

        // The article list starts hidden; a flag-1 tag reply, a confirm, or a non-empty page makes
        // it visible.
        layout_list.setVisibility(View.GONE);

        no_data = findViewById(R.id.no_data);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // The empty-state text is set once; onAfterRefresh decides when no_data is shown.
        tv_nodata.setText("暂无订阅！");
    }

    @Override
    protected void initData() {
        // submitSubscribe shows this dialog, so it has to exist before confirm is handled.
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        dialog.setResId(R.string.text_comment_commiting);
        getSubscribeList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                // Without user info the login screen opens and the grid stays as it was; the
                // selection is only read for a logged-in user.
                if (mApp.userProfile.getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                tagIds = subAdapter.getSelectedTagIds();
                // getSelectedTagIds yields an empty string when no tag is selected, which only
                // shows a toast.
                if (TextUtils.isEmpty(tagIds)) {
                    Toast.makeText(getActivity(), "请至少选择一项订阅内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The list is shown before the request finishes. submitSubscribe refreshes it
                    // when the server answers code 1 and shows the tags again otherwise.
                    layout_subscribe.setVisibility(View.GONE);
                    layout_list.setVisibility(View.VISIBLE);
                    submitSubscribe();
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
        super.onResume();
    }

    private void refreshData() {
        // true marks a fresh load from the header pull; getMoreData sets false for the next page
        // before starting the same task.
        refreshInfo.refresh = true;
        new GetSubscribeDataTask(thisInstance, sub_listview, refreshInfo, articleAdapter).execute();
    }

    private void getMoreData() {
        refreshInfo.refresh = false;
        new GetSubscribeDataTask(thisInstance, sub_listview, refreshInfo, articleAdapter).execute();
    }

    /**
     * 获取订阅列表
     */
    public void getSubscribeList() {
        // The request runs on the IO scheduler and its callbacks on the main thread, so onNext can
        // change view visibility directly.
        mApp.getOkHttpApi().getService().getSubscribeTag()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<SubscribeTag>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<SubscribeTag> tagRoot) {
                        // Only code 1 is handled. allSubList is cleared even when data is null.
                        // Flag 1 shows the article list and loads it; any other flag fills the
                        // grid only when tags are present, so for flag 0 with 5 tags the grid
                        // shows those 5, and with no tags the views stay as they were.
                        if (tagRoot != null && tagRoot.getCode() == 1) {
                            allSubList.clear();
                            if (tagRoot.getData() != null) {
                                if (tagRoot.getData().getFlag() == 1) {
                                    layout_subscribe.setVisibility(View.GONE);
                                    layout_list.setVisibility(View.VISIBLE);
                                    refreshData();
                                } else {
                                    if (tagRoot.getData().getTags() != null && tagRoot.getData().getTags().size() > 0) {
                                        layout_subscribe.setVisibility(View.VISIBLE);
                                        layout_list.setVisibility(View.GONE);
                                        allSubList.clear();
                                        allSubList.addAll(tagRoot.getData().getTags());
                                        subAdapter.updateData(allSubList);
                                    }
                                }
                            }

                        }
                    }
                });
    }

    private void submitSubscribe() {
        // Shown before the request; onNext and onError each dismiss it.
        dialog.show();
        mApp.getOkHttpApi().getService().submitSubscribe(tagIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRoot>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Undoes the early switch to the list made in onClick, putting the tag
                        // grid back.
                        Toast.makeText(getActivity(), "订阅失败", Toast.LENGTH_SHORT).show();
                        layout_subscribe.setVisibility(View.VISIBLE);
                        layout_list.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(BaseRoot result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Code 1 loads the first page through refreshData; a null result or any
                        // other code brings the tag grid back.
                        if (result != null && result.getCode() == 1) {
                            refreshData();
                        } else {
                            layout_subscribe.setVisibility(View.VISIBLE);
                            layout_list.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 【广播接收者】接收退出消息
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A logout re-asks the server for the tag state so the grid or list matches the new
            // session.
            getSubscribeList();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mLogoutReceiver);
    }

    /**
     * An inner class, so it can reach mApp, articleAdapter and the fragment's views when a load
     * finishes.
     */
    class GetSubscribeDataTask extends BaseListAsyncTask<Article> {
        private RefreshInfo refreshInfo;

        public GetSubscribeDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
            // Kept here as well as passed to the base class because onDoInBackground reads the
            // page values from it.
            this.refreshInfo = listRefresh;
        }

        @Override
        public List<Article> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
            HttpResult<List<Article>> articleRoot;
            try {
                Map<String, String> queryMap = new HashMap<String, String>();
                queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
                queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
                articleRoot = mApp.getOkHttpApi().getMySubscribe(queryMap);
            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }
            if (articleRoot != null && articleRoot.getCode() == 1 && articleRoot.getData() != null) {
                // An empty page is returned as null, so onAfterRefresh treats zero articles and
                // null the same way.
                return (articleRoot.getData().size() > 0 ? articleRoot.getData() : null);
            } else {
                throw new HttpParseException("数据解析异常");
            }
        }

        @Override
        protected void onAfterRefresh(List<Article> data) {
            super.onAfterRefresh(data);
            if (data == null || data.isEmpty()) {
                articleAdapter.clear();
                articleAdapter.notifyDataSetChanged();
                no_data.setVisibility(View.VISIBLE);
                sub_listview.setEmptyView(no_data);
            } else {
                layout_subscribe.setVisibility(View.GONE);
                layout_list.setVisibility(View.VISIBLE);
                no_data.setVisibility(View.GONE);
            }
        }
    }

}
