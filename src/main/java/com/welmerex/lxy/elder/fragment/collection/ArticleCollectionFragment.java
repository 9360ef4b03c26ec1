/*
 * Lists the user's collected articles in a paged pull-to-refresh list and opens an article's
 * detail page when a row is tapped. A header pull calls refreshData and a footer pull calls
 * getMoreData. Both set the refresh flag on the one shared RefreshInfo and start a
 * GetArticleCollectionTask with it. The task sends that RefreshInfo's page and page size to the
 * collection API and turns failed replies into exceptions. On an invalid session, its
 * onHttpRequestError override has the user profile log in again, and onAfterRefresh switches
 * between the rows and the no-data view.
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

import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.HttpResult;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.ArticleCollectionAdapter;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleCollectionFragment extends BaseCommonFragment {
	private static final String TAG = "ArticleCollectionFragment";
	private PullToRefreshListView listview;
	/**
	 * Every task this fragment starts shares this object. Its page and page size become the
	 * pageNum and pageSize query values, and refreshData (true) or getMoreData (false) sets its
	 * refresh flag just before each task is created.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View no_data;
	private ArticleCollectionAdapter adapter;
	private MyApplication mApp;
	private ImageView iv_nodata;
	private TextView tv_nodata;
	public static ArticleCollectionFragment newInstance() {
		return new ArticleCollectionFragment();
	}

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		// mApp is read in onDoInBackground and onHttpRequestError, so it must be set before the
		// first refresh starts.
		mApp = (MyApplication) mApplication;
		return R.layout.fragment_article_collection;
	}

	@Override
	protected void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new ArticleCollectionAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the article guid is passed on, under the key articleId, in a bundle given
				// to MockActivity.genIntent together with ArticleDetailFragment.
				Article article = adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("articleId", article.getGuid());
				startActivity(MockActivity.genIntent(ArticleDetailFragment.class, bundle));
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
		// The empty text spans two lines and tells the user to pull down to refresh.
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
	 * Starts a fresh load. refresh is set to true before the task is built because the task holds
	 * this same RefreshInfo.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new GetArticleCollectionTask(thisInstance, listview, refreshInfo,adapter).execute();
	}

	/**
	 * Asks for a further page. refresh is set to false on the shared RefreshInfo, and the page
	 * sent is whatever getPage returns at that moment.
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetArticleCollectionTask(thisInstance, listview, refreshInfo,adapter)
				.execute();
	}

	class GetArticleCollectionTask extends BaseListAsyncTask<Article> {
		private RefreshInfo refreshInfo;

		public GetArticleCollectionTask(Context thiscontext,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(thiscontext, listView, listRefresh, adapter);
			this.refreshInfo = listRefresh;
		}

		@Override
		public List<Article> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
			HttpResult<List<Article>> result;
			try {
				Map<String, String> queryMap = new HashMap<String, String>();
				queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
				queryMap.put("pageSize",String.valueOf(refreshInfo.getAvgpage()));
				//3文章 4项目
				queryMap.put("type", "3");
				result = mApp.getOkHttpApi().getArticleCollection(queryMap);
			} catch (IOException e) {
				e.printStackTrace();
				// An IO failure is thrown on as NetworkUnavailableException, so the base task
				// shows its message.
				throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
			}
			if (result == null || result.getCode() != 1 || result.getData() == null) {
				// Code 2 marks an invalid session and is the only case raised as HttpApiException;
				// every other failure becomes HttpParseException.
				if(result != null && result.getCode() == 2){
					// 无效会话 登录
					throw new HttpApiException("请重新登录");
				} else {
					throw new HttpParseException("数据解析异常");
				}
			}else {
				// A successful reply with an empty list gives null. For example, code 1 with 0
				// articles returns null, and code 1 with 3 articles returns those 3.
				return result.getData().size() > 0 ? result.getData() : null;
			}
		}
		@Override
		protected void onAfterRefresh(List<Article> items) {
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
