/*
 * Shows a grid of hot cities, each cell a remote image with the city name, and turns the fourth
 * cell into a local "more" image when a separately set size exceeds four. Callers pass the list at
 * construction, replace its contents with updateData, and set the size that decides the fourth
 * cell with setSize.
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

public class PlaceHotAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the same list object the constructor received; updateData clears and refills that list
     * in place rather than swapping it.
     */
    private List<City> data;
    /**
     * A count used only to decide the fourth cell; it is independent of data.size() and stays 0
     * until setSize is called.
     */
    private int size;

    public PlaceHotAdapter(Context context, List<City> data) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void updateData(List<City> list){
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void setSize(int size){
        this.size = size;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public City getItem(int pos) {
        return data == null ? null : data.get(pos);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        ViewHolder holder = null;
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

        holder.name.setVisibility(View.VISIBLE);
        // the fourth cell becomes a "more" entry when there are more than four cities
        if (pos == 3) {
            // With a size of 6 and a four-item list, cell 3 shows the "more" icon and hides the
            // name; with a size of 4 or less, it binds like any other city.
            if (size > 4) {
                // A res-scheme URI carrying the drawable's resource id lets the drawee view load a
                // local resource through the same setImageURI call used for remote pictures.
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.icon_hot_city_more))
                        .build();
                holder.image.setImageURI(uri);

                holder.name.setVisibility(View.GONE);
            } else {
                // A null picture URL becomes an empty string, so Uri.parse never receives null.
                holder.image.setImageURI(Uri.parse(item.getPicUrl() != null ? item.getPicUrl() : ""));
                holder.name.setText(item.getCityName());
            }
        } else {
            holder.image.setImageURI(Uri.parse(item.getPicUrl() != null ? item.getPicUrl() : ""));
            holder.name.setText(item.getCityName());
        }

        return view;
    }

    private class ViewHolder {
        private SimpleDraweeView image;
        private TextView name;
    }
}
