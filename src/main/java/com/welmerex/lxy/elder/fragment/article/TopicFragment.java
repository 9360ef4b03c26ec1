package com.welmerex.lxy.elder.fragment.article;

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

import com.bradedor.net.pension.net.model.Category;
import com.bradedor.net.pension.net.model.CategoryRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.TopicAdapter;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists topic categories in a pull-to-refresh list; tapping a row opens TopicDetailActivity for
 * that category.
 */
public class TopicFragment extends BaseCommonFragment implements View.OnClickListener {
	private static final String TAG = "RecommendFragment";
	private ImageView iv_nodata;
	private TextView tv_nodata;
	private PullToRefreshListView topic_listview;
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View no_data;
	private TopicAdapter topicAdapter;
	private MyApplication mApp;
	private CustomProgressDialog dialog;

	public static TopicFragment newInstance() {
		TopicFragment article = new TopicFragment();
		return article;
	}

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		// mApp is used by the background task, so it has to be set before initData starts the
		// first refresh.
		mApp = (MyApplication) mApplication;
		return R.layout.fragment_topic;
	}

	@Override
	protected void initView() {
		dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
		dialog.setResId(R.string.text_getting_loading);
		topic_listview = (PullToRefreshListView) findViewById(R.id.list_view);
		topicAdapter = new TopicAdapter(getActivity());
		topic_listview.setAdapter(topicAdapter);
		topic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category category = (Category) topicAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
				// The detail screen is started with these three extra keys; renaming one here
				// needs the same change where the extras are read.
				intent.putExtra("categoryId", category.getGuid());
				intent.putExtra("headImg", category.getPicUrl());
				intent.putExtra("topic", category.getCategoryName());
				startActivity(intent);
			}
		});
		
		topic_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				// The whole list comes in one answer, so pulling up reloads it rather than adding
				// it again.
				refreshData();
			}
		});
		no_data = findViewById(R.id.no_data);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		// no_data stays out of the way until a refresh returns nothing; onAfterRefresh then makes
		// it the list's empty view.
		tv_nodata.setText("暂无专题！");
	}

	@Override
	protected void initData() {
		refreshData();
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

	private void refreshData() {
		// The task is given this same RefreshInfo object, not a copy, so the flag set here is the
		// one it sees.
		refreshInfo.refresh = true;
		new GetHomeDataTask(thisInstance, topic_listview, refreshInfo,topicAdapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetHomeDataTask(thisInstance, topic_listview, refreshInfo,topicAdapter)
				.execute();
	}

	class GetHomeDataTask extends BaseListAsyncTask<Category> {
		private RefreshInfo refreshInfo;

		public GetHomeDataTask(Context thiscontext,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(thiscontext, listView, listRefresh, adapter);
			this.refreshInfo = listRefresh;
		}

		@Override
		public List<Category> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
			CategoryRoot categoryRoot;
			try {
				Map<String, String> queryMap = new HashMap<String, String>();
				// The query map is sent empty: the answer is the whole list, and the page in
				// refreshInfo is not used.
				categoryRoot = mApp.getOkHttpApi().getCategoryList(queryMap);
			} catch (IOException e) {
				// An IO failure is thrown, so the base task shows it and keeps the loaded rows.
				e.printStackTrace();
				throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
			}
			// Only code 1 with a non-null data list counts as success; anything else is reported
			// as HttpParseException.
			if (categoryRoot == null || categoryRoot.getCode() != 1 || categoryRoot.getData() == null) {
				throw new HttpParseException("数据解析异常");
			} else {
				List<Category> list = null;
				if (categoryRoot.getData() != null && categoryRoot.getData().size() > 0) {
					list = categoryRoot.getData();
				}
				return list;
			}
		}
		@Override
		protected void onAfterRefresh(List<Category> items) {
			super.onAfterRefresh(items);
			// null and an empty list are handled alike: rows from earlier loads are cleared and
			// no_data is shown in place of the list.
			if (null == items || items.isEmpty()) {
				topicAdapter.clear();
				topicAdapter.notifyDataSetChanged();
				no_data.setVisibility(View.VISIBLE);
				topic_listview.setEmptyView(no_data);
			} else {
				no_data.setVisibility(View.GONE);
			}
		}
	}
}
