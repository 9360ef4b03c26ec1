package cn.taldeno.core.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows in memory; subclasses only build the row views.
 */
public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {

	private final List<T> list = new ArrayList<T>();

	public BaseCacheListAdapter(Context context) {
		super(context);
	}

	/** The live list of rows. */
	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/** Null for a position outside the rows. */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void addAll(List<T> items) {
		if (items != null) {
			list.addAll(items);
		}
	}

	@Override
	public void clear() {
		list.clear();
	}
}
