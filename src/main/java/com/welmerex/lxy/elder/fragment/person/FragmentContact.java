/*
 * Shows contacts in a pull-to-refresh list. The whole list loads in a background list task and
 * reloads whenever the list is pulled or an add or edit screen returns. Each load sets the shared
 * refreshInfo flag and starts a new GetDataTask that holds that same RefreshInfo object and the
 * adapter, so the fragment and each task read one state. Tapping a row hands the contact's mobile
 * number to TelUtil, and the edit button opens the contact form with the contact as JSON. The add
 * button opens the same form with the count of emergency contacts. An empty result clears the
 * adapter and shows the no-data view.
 */
package com.welmerex.lxy.elder.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import cn.taldeno.core.util.JsonUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.ContactBean;
import com.bradedor.net.pension.net.model.PersonRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.ContactAdapter;
import com.welmerex.lxy.elder.common.TelUtil;
import com.welmerex.lxy.elder.ui.MockActivity;

import java.io.IOException;
import java.util.List;

/**
 * 联系人
 */
public class FragmentContact extends BaseCommonFragment implements View.OnClickListener {
    private static final String TAG = "FragmentContact";
    /**
     * Request codes for the two startActivityForResult calls; onActivityResult reloads the list
     * for either one.
     */
    private static final int ADDCONTACT = 100;
    private static final int EDITCONTACT = 101;
    private ContactAdapter contactAdapter;
    private PullToRefreshListView contactListView;
    private View no_data;
    /**
     * One RefreshInfo shared by every GetDataTask; refreshData sets its refresh flag just before
     * each task is created.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private MyApplication mApp;
    /**
     * While true, each lifecycle callback below writes a verbose log line under TAG.
     */
    private static final boolean DEBUG = true;
    private ImageView iv_nodata;
    private TextView tv_nodata;

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        // mApp is the typed application; the task uses its HTTP API, and onHttpRequestError uses
        // its user profile.
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_contact;
    }

    @Override
    protected void initView() {
        contactListView = (PullToRefreshListView) findViewById(R.id.contact_list_view);
        contactAdapter = new ContactAdapter(getActivity());
        contactListView.setAdapter(contactAdapter);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // The click position indexes the adapter directly, and the contact's mobile phone
                // goes to TelUtil with the fixed extra arguments shown.
                ContactBean bean = contactAdapter.getItem(position);
                TelUtil.getCallIntent(bean.getMobilePhone(), getActivity(),"1",null);
            }
        });

        contactAdapter.setOnEditClickListener(new ContactAdapter.OnEditClickListener(){

            @Override
            public void onEdit(int position) {
                ContactBean personBean = contactAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The whole contact is serialized to JSON under the key "contact" so the form can
                // be filled from it; starting for EDITCONTACT makes the return reload the list.
                bundle.putString("contact", JsonUtil.toJsonString(personBean));
                startActivityForResult(MockActivity.genIntent(AddContactFragment.class, bundle),
                        EDITCONTACT);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The add button is handled by this fragment's own onClick below.
        findViewById(R.id.add_btn).setOnClickListener(this);

        contactListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                // queryPersonData answers the whole list, so pulling up reloads it rather than
                // adding it again.
                refreshData();
            }
        });
        no_data = findViewById(R.id.no_data);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // The empty view reads "no data for now, pull down to refresh", which matches the header
        // pull that reloads the list.
        tv_nodata.setText("暂时没有数据\n下拉刷新");

    }

    @Override
    protected void initData() {
        refreshData();
    }

    /**
     * Sets refresh to true before creating the task, and the task keeps this same RefreshInfo, so
     * the load counts as a reload; initData, both pull directions and every returning form come
     * through here.
     */
    private void refreshData(){
        refreshInfo.refresh = true;
        new GetDataTask(getActivity(),contactListView, refreshInfo, contactAdapter).execute();
    }

    private void getMoreData(){
        refreshInfo.refresh = false;
        new GetDataTask(getActivity(),contactListView, refreshInfo, contactAdapter).execute();
    }

    /**
     * The constructor hands the list view, the shared RefreshInfo and the adapter to
     * BaseListAsyncTask; its own refreshInfo field points at the same object as the fragment's
     * field.
     */
    class GetDataTask extends BaseListAsyncTask<ContactBean> {
        private RefreshInfo refreshInfo;
        public GetDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
                           BaseListAdapter adapter) {
            super(context,listView,listRefresh, adapter);
            refreshInfo = listRefresh;
        }

        //在此进行http请求操作
        @Override
        public List<ContactBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
            PersonRoot root = null;
            // An IOException from the call becomes NetworkUnavailableException with the core
            // library's network-unavailable text, so callers only see the declared exception
            // types.
            try {
                root = mApp.getOkHttpApi().queryPersonData();
            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }
            // Code 1 with non-null data is success: a non-empty list is returned, while an empty
            // one falls through to return null. Code 2 becomes HttpApiException with "please log
            // in again". Any other code, or a null root, is a parse error. Example: code 1 with 0
            // contacts returns null, and code 3 throws HttpParseException.
            if(root != null && root.getCode() == 1 && root.getData() != null){
                if (root.getData() != null && root.getData().size() > 0) {
                    return root.getData();
                }
            }else if(root != null && root.getCode() == 2) {
                throw new HttpApiException("请重新登录");
            } else{
                throw new HttpParseException("数据解析异常");
            }
            return null;
        }

        @Override
        protected void onAfterRefresh(List<ContactBean> data) {
            // After the base refresh handling, a null or empty result clears the adapter, redraws
            // it and sets no_data as the list's empty view; otherwise no_data is hidden.
            super.onAfterRefresh(data);
            if (data == null || data.isEmpty()) {
                contactAdapter.clear();
                contactAdapter.notifyDataSetChanged();
                no_data.setVisibility(View.VISIBLE);
                contactListView.setEmptyView(no_data);
            }else{
                no_data.setVisibility(View.GONE);
            }
        }

        //在此进行UI操作
        @Override
        protected void onHttpRequestError(){
            // After the base handling, this shows "please log in again" and calls reLogin on the
            // application's user profile.
            super.onHttpRequestError();
            showToast("请重新登录");
            mApp.userProfile.reLogin();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_btn) {
            // Counts contacts whose isEmergent is exactly "1"; comparing from the literal keeps a
            // null value from throwing. Example: three contacts flagged "1", "0" and null give
            // emergencyNum 1, which the form receives under "emergencyNum".
            int emergencyNum = 0;
            int num = contactAdapter.getCount();
            for (int k = 0; k < num; k++) {
                ContactBean bean = contactAdapter.getItem(k);
                if ("1".equals(bean.getIsEmergent())) {
                    emergencyNum++;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("emergencyNum", emergencyNum);
            startActivityForResult(MockActivity.genIntent(AddContactFragment.class, bundle),
                    ADDCONTACT);


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) Log.v(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload whatever the resultCode is, so a cancelled form also refreshes
        // the list.
        if (requestCode == ADDCONTACT) {
            refreshData();

        } else if (requestCode == EDITCONTACT) {
            refreshData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG) Log.v(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (DEBUG) Log.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.v(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (DEBUG) Log.v(TAG, "onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) Log.v(TAG, "onSaveInstanceState()");
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) Log.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
