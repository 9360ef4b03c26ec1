/*
 * Shows the user's messages as a paged pull-to-refresh list and lets the user act on them. Each
 * load runs a GetDataTask built from the shared refreshInfo, msgListView and msgAdapter.
 * GetDataTask turns the server reply into a list, an error, or the no-data view. Tapping a row
 * reports the message as read and may open a web page for its resource. The agree and reject
 * buttons in a row call handleBind, which posts the choice and reloads the list on success.
 */
package com.welmerex.lxy.elder.fragment.message;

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
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.Message;
import com.bradedor.net.pension.net.model.MessageBean;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.MessageAdapter;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends BaseCommonFragment implements View.OnClickListener {
	private static final String TAG = "MessageFragment";
	/**
	 * Gates the Log.v traces in the lifecycle overrides below.
	 */
	private static final boolean DEBUG = true;

	private PullToRefreshListView msgListView;
	private MessageAdapter msgAdapter;
	/**
	 * One RefreshInfo is shared by every GetDataTask, so its refresh flag and paging values carry
	 * over from one load to the next.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private CustomProgressDialog dialog;
	private View no_data;

	private ImageView iv_nodata;
	private TextView tv_nodata;

	private MyApplication mApp;

	// 准备创建fragment时的接口函数，返回来创建界面内容
	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		// The base class supplies mApplication; it is cast once here so the tasks and requests
		// below can reach the HTTP API and the user profile.
		mApp = (MyApplication) this.mApplication;
		return R.layout.fragment_message;
	}

	@Override
	protected void initView() {
		msgListView = (PullToRefreshListView) findViewById(R.id.msg_list_view);
		msgAdapter = new MessageAdapter(getActivity());
		msgListView.setAdapter(msgAdapter);
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The read report is sent before any navigation, and its result is ignored. A tap
				 // on any resource type marks the message read, even when no page is opened.
				 MessageBean item = msgAdapter.getItem(position);
				 refreshMsgStatus(item.getGuid());
				// The page is chosen by resource type: 2 opens the order detail URL and 3 opens
				// the trip URL, each with "?id=" plus the resource id. Any other type opens
				// nothing.
				if (item.getResourceType()==2){
					IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "?id="+item.getResourceId(), Links.HTTP_ORDER_DETAIL_URL, thisInstance);
				}
				else if (item.getResourceType()==3){
					IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "?id="+item.getResourceId(), Links.HTTP_TRIP_URL, thisInstance);
				}
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Agree maps to flag 1 and reject to flag 0 in the bind request.
		msgAdapter.setOnBindClickListener(new MessageAdapter.OnBindClickListener() {
			@Override
			public void onAgree(int position) {
				handleBind(position,1);
			}

			@Override
			public void onReject(int position) {
				handleBind(position,0);
			}
		});

		// Pulling down reloads the list through refreshData, and pulling up loads more through
		// getMoreData. The two differ only in the refresh flag they set.
		msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			// 下拉
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			// 上拉
			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});

		// This view is hidden or shown, and set as the list's empty view, by
		// GetDataTask.onAfterRefresh.
		no_data = findViewById(R.id.no_data);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_nodata.setText("暂时没有数据\n下拉刷新");

	}

	@Override
	protected void initData() {
		// Only handleBind shows this dialog, so it covers bind requests and not list loads.
		dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
		dialog.setResId(R.string.text_submit_loading);

		// The first page is loaded as soon as the fragment's data stage runs.
		refreshData();
	}

	/**
	 * Keeps its own reference to the RefreshInfo passed in, so the query always reads the same
	 * object the fragment mutates.
	 */
	class GetDataTask extends BaseListAsyncTask<MessageBean> {

		private RefreshInfo refreshInfo;

		public GetDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
			refreshInfo = listRefresh;
		}

		@Override
		public List<MessageBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
			List<MessageBean> list = null;
			Message messageRoot;
			try {
				Map<String, String> queryMap = new HashMap<>();
				// Page number and page size come from refreshInfo at the moment the task runs in
				// the background.
				queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
				queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
				messageRoot = mApp.getOkHttpApi().queryMessageData(queryMap);
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O failure is rethrown as NetworkUnavailableException with the core
				// library's message, so callers see a single network error type.
				throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
			}
			// Code 1 with a non-empty data list returns that list. Code 1 with an empty list
			// returns null, which onAfterRefresh treats as no data.
			if (messageRoot != null && (messageRoot.getCode() == 1) && messageRoot.getData() != null) {
				if (messageRoot.getData() != null && messageRoot.getData().size() > 0) {
					list = messageRoot.getData();
				}

			} else {

				// Code 2 becomes an HttpApiException asking the user to log in again. Every other
				// reply, including a null root or a code 1 reply with null data, becomes a parse
				// error.
				if (messageRoot != null && messageRoot.getCode() == 2){
					throw new HttpApiException("请重新登录");
				}
				else{
					throw new HttpParseException("数据解析异常");
				}
			}
			return list;

		}

		@Override
		protected void onAfterRefresh(List<MessageBean> items) {
			// After the base handling, an empty or null result clears the adapter and makes
			// no_data the list's empty view. Otherwise no_data is hidden.
			super.onAfterRefresh(items);
			if (items == null || items.isEmpty()) {
				msgAdapter.clear();
				msgAdapter.notifyDataSetChanged();
				no_data.setVisibility(View.VISIBLE);
				msgListView.setEmptyView(no_data);
			} else {
				no_data.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onHttpRequestError() {
			// Besides the base handling, this shows a log-in-again toast and asks the user profile
			// to log in again.
			super.onHttpRequestError();
			showToast("请重新登录");
			mApp.userProfile.reLogin();
		}
	}

	private void refreshData() {
		// Sets the flag that marks this load as a refresh rather than a load-more request, before
		// the shared RefreshInfo is handed to the new task.
		refreshInfo.refresh = true;
		new GetDataTask(thisInstance, msgListView, refreshInfo, msgAdapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetDataTask(thisInstance, msgListView, refreshInfo, msgAdapter).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}


	/**
	 * Sends the bind decision for the row at pos, with flag 1 to agree or 0 to reject, and the
	 * row's guid. pos indexes the adapter's backing list directly.
	 */
	public void handleBind(int pos,int flag){
		MessageBean msg = msgAdapter.getList().get(pos);
		// A null entry sends nothing and shows no dialog.
		if(msg != null) {
			dialog.show();
			Map<String, String> queryMap = new HashMap<>();
			queryMap.put("guid", msg.getGuid());
			queryMap.put("flag", String.valueOf(flag));
			mApp.getOkHttpApi().getService().bindHandle(queryMap).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommonRoot>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					// The dialog is dismissed on both failure and reply, so it never stays up
					// after the request ends. A failure shows no message.
					dialog.dismiss();
				}

				@Override
				public void onNext(CommonRoot commonRoot) {
					dialog.dismiss();
					// Only code 1 reloads the list. Any other reply just closes the dialog, and
					// the row stays as it was.
					if (commonRoot != null && commonRoot.getCode() == 1) {
						refreshData();
					}
				}
			});
		}
	}

	/**
	 * Reports a message as read by guid. Every callback is empty, so neither success nor failure
	 * changes the list or shows anything.
	 */
	public void refreshMsgStatus(String guid) {
		Map<String, String> queryMap = new HashMap<>();
		queryMap.put("guid", guid);
		mApp.getOkHttpApi().getService().readMsg(queryMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommonRoot>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(CommonRoot commonRoot) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DEBUG) {
			Log.v(TAG, "onActivityResult()");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// onActivityCreated在onCreate之后被回调，此时Activity已经创建完了整个界面布局
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.v(TAG, "onActivityCreated()");
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		if (DEBUG) {
			Log.v(TAG, "onStart()");
		}
		super.onStart();

	}

	@Override
	public void onResume() {
		if (DEBUG) {
			Log.v(TAG, "onResume()");
		}
		super.onResume();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.v(TAG, "onViewStateRestored()");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			Log.v(TAG, "onSaveInstanceState()");
		}
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) {
			Log.v(TAG, "onDestroyView()");
		}
		super.onDestroyView();
	}

	// 结束时的处理
	@Override
	public void onPause() {
		super.onPause();
	}

}
