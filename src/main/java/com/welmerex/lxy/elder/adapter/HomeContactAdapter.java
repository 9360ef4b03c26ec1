/*
 * Renders ContactBean rows into item_home_contact views with name, mobile number and a coloured
 * stripe whose colour depends only on the row position. Rows are recycled through ViewHolder, and
 * the stripe is set on every bind even when the item is null.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.ContactBean;
import com.welmerex.lxy.elder.R;

public class HomeContactAdapter extends BaseCacheListAdapter<ContactBean> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds color resource ids, which getColor turns into colour values at bind time; row 4 takes
     * index 4 % 3 = 1, the second colour.
     */
    private int[] colors = new int[]{R.color.bg_contact_color1, R.color.bg_contact_color2, R.color.bg_contact_color3};

    public HomeContactAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public View getView(final int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_home_contact, null);
            holder.name = contentView.findViewById(R.id.name);
            holder.mobile = contentView.findViewById(R.id.mobile);
            holder.item_color = contentView.findViewById(R.id.item_color);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // A null item leaves the recycled name and number in place, while the stripe below is
        // still updated.
        ContactBean person = getItem(position);
        if (person != null) {
            holder.name.setText(person.getUserName());
            holder.mobile.setText(person.getMobilePhone());
        }

        // cycle through the three stripe colours
        holder.item_color.setBackgroundColor(context.getResources().getColor(colors[position % 3]));

        return contentView;
    }

    class ViewHolder {
        TextView name;
        TextView mobile;
        View item_color;
    }

}
