/*
 * Lists projects in a pull-to-refresh list, paged from the server and optionally filtered by a
 * city id and a title search key read from the hosting activity's intent extras. Pulling the
 * header calls refreshData and pulling the footer calls getMoreData. Both set the refresh flag on
 * the one shared RefreshInfo and run a GetProjectDataTask, which builds the page query in the
 * background and hands the list to BaseListAsyncTask to apply to the adapter. When onAfterRefresh
 * receives no items, the adapter is cleared and a no-data view is shown. Tapping a row opens the
 * product detail for that project's guid.
 */
package com.welmerex.lxy.elder.fragment.place;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bradedor.net.pension.net.model.ProjectBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.ProjectAllAdapter;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectAllFragment extends BaseCommonFragment implements View.OnClickListener {
    private static final String TAG = "ProjectAllFragment";
    /**
     * Extra keys that callers put in the hosting activity's intent to filter and title this list.
     */
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";

    public static final String SEARCH_KEY = "search_key";
    private String cityId, cityName, searchKey;
    private PullToRefreshListView project_listview;
    /**
     * The same instance is passed to every GetProjectDataTask, so the refresh flag set just before
     * execute, and the page and page size it reports, are what the task's query uses.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private ProjectAllAdapter projectAllAdapter;
    private String categoryId = "";
    private MyApplication mApp;
    private ImageView iv_nodata;
    private TextView tv_nodata;
    private View no_data;
    private TextView title;


    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_project_all;
    }


    @Override
    protected void initView() {
        // Extras come from the activity's intent, not from fragment arguments. A null bundle
        // leaves all three fields null, and the list loads unfiltered.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            cityId = bundle.getString(CITY_ID);
            cityName = bundle.getString(CITY_NAME);
            searchKey = bundle.getString(SEARCH_KEY);
        }
        findViewById(R.id.back).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        project_listview = (PullToRefreshListView) findViewById(R.id.list_view);
        projectAllAdapter = new ProjectAllAdapter(getActivity());
        project_listview.setAdapter(projectAllAdapter);
        project_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProjectBean project = projectAllAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("projectId", project.getGuid());
                startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
            }
        });
        project_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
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
        tv_nodata.setText("暂无" + "项目！");
    }

    @Override
    protected void initData() {
        // The search key is applied second, so it wins when both are present. For example, a city
        // name plus a search key titles the screen with the search key.
        if (!TextUtils.isEmpty(cityName)) {
            title.setText("项目—" + cityName);
        }
        if (!TextUtils.isEmpty(searchKey)) {
            title.setText("项目—" + searchKey);
        }
        // The first load goes through the same refresh path as a header pull.
        refreshData();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                getActivity().finish();
                break;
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

    private void refreshData() {
        // Marks the next load as a refresh rather than an append before the task reads the shared
        // RefreshInfo.
        refreshInfo.refresh = true;
        new GetProjectDataTask(thisInstance, project_listview, refreshInfo, projectAllAdapter).execute();
    }

    private void getMoreData() {
        // Marks the next load as an append to the existing rows, then runs a new task, since each
        // task instance executes once here.
        refreshInfo.refresh = false;
        new GetProjectDataTask(thisInstance, project_listview, refreshInfo, projectAllAdapter).execute();
    }

    /**
     * Runs the project query for one page off the main thread and relies on BaseListAsyncTask to
     * apply the result to the list and adapter, adding only the empty-result handling.
     */
    class GetProjectDataTask extends BaseListAsyncTask<ProjectBean> {
        private RefreshInfo refreshInfo;

        public GetProjectDataTask(Context context, PullToRefreshListView listView,
                               RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
            // Keeps its own reference to the RefreshInfo given to the base constructor so the
            // background query can read the page values.
            refreshInfo = listRefresh;
        }

        @Override
        public List<ProjectBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException,
                HttpParseException {
            HttpResult<List<ProjectBean>> projectRoot;
            try {
                Map<String, String> queryMap = new HashMap<String, String>();
                // Page number and page size are both read from RefreshInfo and sent as strings.
                queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
                queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
                // Empty or null filters are left out of the query rather than sent blank.
                if (!TextUtils.isEmpty(cityId)) {
                    queryMap.put("cityId", cityId);
                }
                if (!TextUtils.isEmpty(searchKey)) {
                    queryMap.put("title", searchKey);
                }
                projectRoot = mApp.getOkHttpApi().getProjects(queryMap);

            } catch (IOException e) {
                // A network IOException is thrown on as NetworkUnavailableException, so the base
                // task shows its message.
                e.printStackTrace();
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }
            // Any response other than code 1 with non-null data is reported as a parse failure
            // with a fixed message, not as an empty page.
            if (projectRoot == null || projectRoot.getCode() != 1 || projectRoot.getData() == null) {
                throw new HttpParseException("数据解析异常");
            }
            // An empty page becomes null, so callers test for both null and empty.
            return (projectRoot.getData()!= null&&projectRoot.getData().size() > 0) ? projectRoot.getData() : null;
        }

        @Override
        protected void onAfterRefresh(List<ProjectBean> items) {
            super.onAfterRefresh(items);
            // Null or empty items clear the adapter and make the no-data view the list's empty
            // view. Any item hides it again.
            if (items != null && !items.isEmpty()) {
                no_data.setVisibility(View.GONE);
            } else {
                projectAllAdapter.clear();
                projectAllAdapter.notifyDataSetChanged();
                no_data.setVisibility(View.VISIBLE);
                project_listview.setEmptyView(no_data);
            }
        }
    }
}
