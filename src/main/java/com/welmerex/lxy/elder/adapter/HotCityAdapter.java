/*
 * Binds City items into grid cells holding an image and a name, and caches the two views in a
 * ViewHolder on each cell's tag. getView reads the city through getItem, loads its picture URL
 * into the drawee and writes the city name. The list reference is kept rather than copied, so the
 * grid follows the caller's changes to it once notified.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradedor.net.pension.net.model.City;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

import java.util.List;

/**
 * Grid of all hot cities, in the same cell as the places tab but without a "more" cell.
 */
public class HotCityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<City> data;

    public HotCityAdapter(Context context, List<City> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public City getItem(int pos) {
        // Returns null only when no list was given; getCount is then 0, so the grid asks for no
        // position.
        return data == null ? null : data.get(pos);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids change whenever the list changes.
        return id;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_place_hot, null);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.image);
            holder.name = view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        City item = getItem(pos);
        // A null picture URL becomes "" because Uri.parse rejects null. Every bind sets a new Uri,
        // so a recycled cell does not keep the previous city's picture.
        holder.image.setImageURI(Uri.parse(item.getPicUrl() != null ? item.getPicUrl() : ""));
        holder.name.setText(item.getCityName());
        return view;
    }

    private class ViewHolder {
        private SimpleDraweeView image;
        private TextView name;
    }
}
