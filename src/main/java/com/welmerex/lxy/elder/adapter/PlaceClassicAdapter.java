/*
 * Binds ProjectBean items into grid cells of picture, title and price, and caches those views in a
 * ViewHolder on the cell's tag. updateData replaces the contents in place and redraws, and getView
 * reads each project through getItem. The constructor keeps the caller's list object, so the
 * caller's list and the adapter's contents are the same object.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradedor.net.pension.net.model.ProjectBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

import java.util.List;

/**
 * Grid of boutique projects: picture, title and standard price.
 */
public class PlaceClassicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ProjectBean> data;

    /**
     * Keeps the caller's list itself, so updateData clears and refills that same list.
     */
    public PlaceClassicAdapter(Context context, List<ProjectBean> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Needs the list given to the constructor to be non-null and modifiable, and needs list to be
     * non-null. It must also be a different object from the held list: passing the held list
     * clears it before the copy and leaves the grid empty.
     */
    public void updateData(List<ProjectBean> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ProjectBean getItem(int pos) {
        // Null only when no list was given, and getCount is then 0.
        return data == null ? null : data.get(pos);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_place_classic, null);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.image);
            holder.title = view.findViewById(R.id.title);
            holder.price = view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProjectBean item = getItem(pos);
        // A missing URL is passed as "" so that Uri.parse gets a value and a reused cell gets a
        // fresh image request.
        holder.image.setImageURI(Uri.parse(item.getPicUrl() != null ? item.getPicUrl() : ""));
        holder.title.setText(item.getProTitle());
        // The price gets a yen sign and a space in front, so a price of 120 shows as "¥ 120".
        holder.price.setText("¥ " + item.getStandardPrice());
        return view;
    }

    private class ViewHolder {
        private SimpleDraweeView image;
        private TextView title;
        private TextView price;
    }
}
