package cn.taldeno.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that BaseListAsyncTask can fill page by page: a reload clears it, every page is
 * added at the end.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public abstract T getItem(int position);

	/** Adds the rows at the end; the caller notifies the change. */
	public abstract void addAll(List<T> items);

	/** Removes every row; the caller notifies the change. */
	public abstract void clear();
}
