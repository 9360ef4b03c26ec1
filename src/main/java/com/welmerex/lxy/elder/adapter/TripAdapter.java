/*
 * Binds TripBean items into item_trip rows showing the title, a status label derived from the
 * numeric trip status, the start date and a picture. The child views are found once per inflated
 * row and cached in a ViewHolder held in the view's tag.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.TripBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

public class TripAdapter extends BaseCacheListAdapter<TripBean> {
    private LayoutInflater inflater;
    private Context mContext;

    public TripAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_trip, null);//加载布局
            holder.item_status = contentView.findViewById(R.id.item_status);
            holder.title = contentView.findViewById(R.id.title);
            holder.time = contentView.findViewById(R.id.time);
            holder.item_img = contentView.findViewById(R.id.item_img);
            contentView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) contentView.getTag();//取出ViewHolder对象
        }
        TripBean trip = getItem(position);
        holder.title.setText(trip.getProTitle());
        // Status codes 1 to 4 map to not started, in progress, ended and cancelled; no other code
        // sets the label.
        if (trip.getTripStatus() == 1) {
            holder.item_status.setText("未开始");
        } else if (trip.getTripStatus() == 2) {
            holder.item_status.setText("进行中");
        } else if (trip.getTripStatus() == 3) {
            holder.item_status.setText("已结束");
        } else if (trip.getTripStatus() == 4) {
            holder.item_status.setText("已取消");
        }
        // The start date string is shown as returned, with no formatting here.
        holder.time.setText(trip.getStartDate());
        // A null picture URL becomes an empty string so that Uri.parse receives a non-null value.
        Uri imageUri = Uri.parse(trip.getPicUrl() != null ? trip.getPicUrl() : "");
        holder.item_img.setImageURI(imageUri);

        return contentView;
    }


    class ViewHolder {
        TextView item_status;
        TextView title;
        TextView time;
        SimpleDraweeView item_img;
    }


}
