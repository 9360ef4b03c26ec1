package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that pulls to refresh at the top and to load more at the bottom.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context) {
			@Override
			public void setVisibility(int visibility) {
				// an empty list keeps its place, so the footer stays out of sight below it
				super.setVisibility(visibility == GONE ? INVISIBLE : visibility);
			}
		};
		listView.setId(android.R.id.list);
		return listView;
	}

	/** The wrapped ListView, e.g. to add header views. */
	public ListView getActualListView() {
		return refreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	/** The list hides itself (keeping its place) and shows emptyView while it has no rows. */
	public void setEmptyView(View emptyView) {
		refreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListAdapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = refreshableView.getChildAt(0);
		return first == null || first.getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		int last = refreshableView.getCount() - 1;
		int lastVisible = refreshableView.getLastVisiblePosition();
		if (lastVisible < last) {
			return false;
		}
		View lastChild = refreshableView.getChildAt(lastVisible - refreshableView.getFirstVisiblePosition());
		return lastChild != null
				&& lastChild.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}
}
