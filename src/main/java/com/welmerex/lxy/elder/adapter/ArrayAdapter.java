package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over items of type T whose rows all use one layout. The row is inflated here
 * (or recycled) and handed to attachDataToView to be filled.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    protected Context context;
    private LayoutInflater inflater;
    private int itemLayoutResId;
    private List<T> list = new ArrayList<T>();

    public ArrayAdapter(Context context, int itemLayoutResId) {
        this.context = context;
        this.itemLayoutResId = itemLayoutResId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Fills the row view for item at position and returns the view to show.
     */
    public abstract View attachDataToView(int position, T item, View view);

    /**
     * Appends the items and redraws the list.
     */
    public void addAll(Collection<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(itemLayoutResId, parent, false);
        }
        return attachDataToView(position, getItem(position), view);
    }
}
