/*
 * Lists the user's collected projects in a paged pull-to-refresh list and opens a project's detail
 * page on tap. refreshData or getMoreData sets the flag on one shared RefreshInfo and starts a
 * GetProjectCollectionTask. That task sends page, page size and type 4 to the project collection
 * API. A code-2 reply becomes HttpApiException, and the onHttpRequestError override triggers a new
 * login; onAfterRefresh shows or hides the no-data view.
 */
package com.welmerex.lxy.elder.fragment.collection;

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

public class ProjectCollectionFragment extends BaseCommonFragment {
	private PullToRefreshListView listview;
	/**
	 * All tasks of this fragment share this one RefreshInfo, and its page and page size feed the
	 * pageNum and pageSize query values.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View no_data;
	private ProjectAllAdapter adapter;
	private MyApplication mApp;
	private ImageView iv_nodata;
	private TextView tv_nodata;
	public static ProjectCollectionFragment newInstance() {
		return new ProjectCollectionFragment();
	}

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		// The task reads mApp's HTTP API and user profile, so mApp has to be set before any
		// refresh starts.
		mApp = (MyApplication) mApplication;
		// Reuses the article collection layout, so list_view, no_data, iv_nodata and tv_nodata are
		// found by those shared ids.
		return R.layout.fragment_article_collection;
	}

	@Override
	protected void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new ProjectAllAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The project guid is passed under the key projectId to ProductDetailFragment
				// through MockActivity.genIntent.
				ProjectBean project = adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("projectId", project.getGuid());
				startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
			}
		});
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
		no_data = findViewById(R.id.no_data);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_nodata.setText("暂时没有数据" + "\n" + "下拉刷新");
	}
	
	@Override
	protected void initData() {
		refreshData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * refresh is set to true before the task is created because the task keeps this same
	 * RefreshInfo object.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new GetProjectCollectionTask(thisInstance, listview, refreshInfo,adapter).execute();
	}

	/**
	 * Loads a further page with refresh set to false, and the page sent is whatever getPage
	 * returns at that moment.
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetProjectCollectionTask(thisInstance, listview, refreshInfo,adapter)
				.execute();
	}

	class GetProjectCollectionTask extends BaseListAsyncTask<ProjectBean> {
		private RefreshInfo refreshInfo;

		public GetProjectCollectionTask(Context thiscontext,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(thiscontext, listView, listRefresh, adapter);
			this.refreshInfo = listRefresh;
		}

		@Override
		public List<ProjectBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
			HttpResult<List<ProjectBean>> result;
			try {
				Map<String, String> queryMap = new HashMap<String, String>();
				queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
				queryMap.put("pageSize",String.valueOf(refreshInfo.getAvgpage()));
				//3文章 4项目
				queryMap.put("type", "4");
				result = mApp.getOkHttpApi().getProjectCollection(queryMap);
			} catch (IOException e) {
				e.printStackTrace();
				// An IO failure is thrown on as NetworkUnavailableException, so the base task
				// shows its message.
				throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
			}
			if (result == null || result.getCode() != 1 || result.getData() == null) {
				// Code 2 marks an invalid session and is the only case raised as HttpApiException;
				// other failures become HttpParseException.
				if(result != null && result.getCode() == 2){
					// 无效会话 登录
					throw new HttpApiException("请重新登录");
				} else {
					throw new HttpParseException("数据解析异常");
				}
			}else {
				// An empty list becomes null. For example, code 1 with 0 projects returns null,
				// and 4 projects come back as is; onAfterRefresh treats null and empty alike.
				return result.getData().size() > 0 ? result.getData() : null;
			}
		}
		
		@Override
		protected void onAfterRefresh(List<ProjectBean> items) {
			super.onAfterRefresh(items);
			if (null == items || items.isEmpty()) {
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
			mApp.userProfile.reLogin();
			showToast("请重新登录");
		}
	}
}
