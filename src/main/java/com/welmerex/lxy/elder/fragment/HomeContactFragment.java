package com.welmerex.lxy.elder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

import com.bradedor.net.pension.net.model.ContactBean;
import com.bradedor.net.pension.net.model.PersonRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.HomeContactAdapter;
import com.welmerex.lxy.elder.common.TelUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MainActivity's tab "2": the user's emergency contacts, one coloured row each. Tapping a row dials
 * the contact through TelUtil. MainActivity lets only a logged-in user open this tab.
 */
public class HomeContactFragment extends BaseCommonFragment {
    private static final String TAG = "HomeContactFragment";
    private MyApplication mApp;
    private PullToRefreshListView listview;
    private HomeContactAdapter adapter;
    private RefreshInfo refreshInfo = new RefreshInfo();
    private View no_data;
    private TextView tv_nodata;

    public HomeContactFragment() {
    }

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_home_contact;
    }

    @Override
    protected void initView() {
        listview = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new HomeContactAdapter(getActivity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactBean bean = (ContactBean) adapter.getItem(position);
                if (bean != null) {
                    TelUtil.getCallIntent(bean.getMobilePhone(), getActivity(), "1", null);
                }
            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                // The server answers the whole list at once, so a footer pull reloads it.
                refreshData();
            }
        });
        no_data = findViewById(R.id.no_data);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_nodata.setText("暂无紧急联系人\n下拉刷新");
    }

    @Override
    protected void initData() {
        refreshData();
    }

    private void refreshData() {
        refreshInfo.refresh = true;
        new GetDataTask(getActivity(), listview, refreshInfo, adapter).execute();
    }

    class GetDataTask extends BaseListAsyncTask<ContactBean> {

        public GetDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
                           BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
        }

        @Override
        public List<ContactBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
            PersonRoot root;
            try {
                Map<String, String> queryMap = new HashMap<>();
                queryMap.put("isEmergent", "1");
                root = mApp.getOkHttpApi().queryEmergencyContact(queryMap);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (root != null && root.getCode() == 1 && root.getData() != null) {
                // The server answers only the contacts flagged isEmergent=1.
                return root.getData().isEmpty() ? null : root.getData();
            } else if (root != null && root.getCode() == 2) {
                throw new HttpApiException("请重新登录");
            } else {
                throw new HttpParseException("数据解析异常");
            }
        }

        @Override
        protected void onAfterRefresh(List<ContactBean> data) {
            super.onAfterRefresh(data);
            if (data == null || data.isEmpty()) {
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
            showToast("请重新登录");
            mApp.userProfile.reLogin();
        }
    }
}
