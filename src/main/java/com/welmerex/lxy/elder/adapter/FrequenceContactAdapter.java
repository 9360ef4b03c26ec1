/*
 * Shows CustomerBean contacts in rows and caches each row's three text views in a ViewHolder
 * stored on the row's tag. getView writes the name, phone and ID number of the contact at the
 * position into those views, replacing whatever a recycled row showed. The adapter keeps the
 * caller's list reference, so changes to that list show once the adapter is notified.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradedor.net.pension.net.model.CustomerBean;
import com.welmerex.lxy.elder.R;

import java.util.List;

/**
 * Saved frequent travellers: name, mobile and ID number per row.
 */
public class FrequenceContactAdapter extends BaseAdapter {
    private Context context;
    private List<CustomerBean> data;

    public FrequenceContactAdapter(Context context, List<CustomerBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list draws empty instead of failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is made only for a newly inflated row; a recycled row already carries one in
        // its tag from this branch.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_frequence_contact, null);
            holder.name = convertView.findViewById(R.id.name);
            holder.mobile = convertView.findViewById(R.id.mobile);
            holder.idNumber = convertView.findViewById(R.id.id_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on each bind, so no text from an earlier contact stays in a
        // reused row.
        CustomerBean item = data.get(position);
        holder.name.setText(item.getContactName());
        holder.mobile.setText(item.getContactPhone());
        holder.idNumber.setText(item.getContactIdNumber());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView mobile;
        TextView idNumber;
    }
}
