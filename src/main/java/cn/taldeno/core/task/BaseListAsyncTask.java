package cn.taldeno.core.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.taldeno.core.R;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Loads one page of a list screen. With refreshInfo.refresh the rows replace the adapter's,
 * otherwise they are added at the end. A load-more after the last page asks nothing. When done the
 * list's pull state ends, and the footer stays open only while RefreshInfo says more pages follow.
 * onAfterRefresh gets the rows (null: none) after a reload and after a load-more that brought
 * rows; a failed load leaves the rows shown and does not call it. HttpApiException goes to
 * onHttpRequestError; the other two errors show their message.
 */
public abstract class BaseListAsyncTask<T> extends AsyncTask<Void, Void, List<T>> {

	protected Context context;
	private PullToRefreshListView listView;
	private RefreshInfo refreshInfo;
	private BaseListAdapter<T> adapter;

	private boolean refresh;
	private boolean skipped;
	private Exception error;

	@SuppressWarnings("unchecked")
	public BaseListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo refreshInfo,
			BaseListAdapter adapter) {
		this.context = context;
		this.listView = listView;
		this.refreshInfo = refreshInfo;
		this.adapter = adapter;
	}

	public abstract List<T> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException;

	/** Called after a reload, or a load-more that brought rows; the adapter already holds them. */
	protected void onAfterRefresh(List<T> result) {
	}

	/** The server asked for a new login. */
	protected void onHttpRequestError() {
	}

	@Override
	protected void onPreExecute() {
		refresh = refreshInfo.refresh;
		skipped = !refresh && !refreshInfo.hasMore();
	}

	@Override
	protected List<T> doInBackground(Void... params) {
		if (skipped) {
			return null;
		}
		try {
			if (!DeviceUtil.isNetConnect(context)) {
				throw new NetworkUnavailableException(context.getString(R.string.core_network_unavailable));
			}
			return onDoInBackground();
		} catch (NetworkUnavailableException e) {
			error = e;
		} catch (HttpApiException e) {
			error = e;
		} catch (HttpParseException e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<T> result) {
		if (skipped) {
			completeList();
			return;
		}
		int rows = result == null ? 0 : result.size();
		if (error == null) {
			if (refresh) {
				adapter.clear();
			}
			if (rows > 0) {
				adapter.addAll(result);
			}
			adapter.notifyDataSetChanged();
			refreshInfo.onPageLoaded(refresh, rows);
		} else if (error instanceof HttpApiException) {
			onHttpRequestError();
		} else if (context != null && !TextUtils.isEmpty(error.getMessage())) {
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
		completeList();
		if (error == null && (refresh || rows > 0)) {
			onAfterRefresh(result);
		}
	}

	@Override
	protected void onCancelled() {
		completeList();
	}

	private void completeList() {
		if (listView != null) {
			listView.onRefreshComplete(refreshInfo.hasMore());
		}
	}
}
