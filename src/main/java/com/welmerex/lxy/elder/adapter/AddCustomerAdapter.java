/*
 * Backs a list of customer members in which each row shows the contact name or a numbered
 * placeholder, plus edit and delete icons. getView binds each CustomerBean from the list this
 * adapter holds by reference, and forwards taps to the two listener interfaces set through their
 * setters. setData only swaps the reference, so callers must call notifyDataSetChanged themselves
 * after replacing or changing the list.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradedor.net.pension.net.model.CustomerBean;
import com.welmerex.lxy.elder.R;

import java.util.List;

public class AddCustomerAdapter extends BaseAdapter {
    private static final boolean DEBUG = true;
    private static final String TAG = "AddCustomerAdapter";
    private Context context;
    private List<CustomerBean> data;
    private OnEditClickListener onEditClickListener;
    private OnDeleteClickListener onDeleteClickListener;

    public AddCustomerAdapter(Context context, List<CustomerBean> data) {
        this.context = context;
        this.data = data;
    }

    public List<CustomerBean> getData() {
        return data;
    }

    public void setData(List<CustomerBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView to bind a row
        // against it.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list instead of indexing into it; for a non-empty list
        // the index must be in range.
        return data != null && data.size() > 0 ? data.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A new row is inflated once and its three views are cached in a ViewHolder tag; recycled
        // rows read that holder back instead of searching the view tree again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_add_customer, null);
            holder.item_order = convertView.findViewById(R.id.item_order);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.edit = convertView.findViewById(R.id.edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CustomerBean itemBean = data.get(i);
        // Positions are shown counting from one, so row 0 reads 成员1 until a contact name replaces
        // it below.
        holder.item_order.setText("成员" + (i + 1));//设置默认值

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(itemBean.getContactName())) {
            sb.append(itemBean.getContactName());
        }

        // With no contact name, the row keeps its numbered label in gray and hides delete;
        // otherwise the name replaces the label in black and delete shows. Both branches set
        // visibility and color, so a recycled row never keeps the previous row's look.
        if (TextUtils.isEmpty(sb.toString())) {
            holder.delete.setVisibility(View.GONE);
            holder.item_order.setText("成员" + (i + 1));
            holder.item_order.setTextColor(context.getResources().getColor(R.color.text_gray_a1));
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.item_order.setText(sb.toString());
            holder.item_order.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        // Listeners are rebound on every bind so the captured position and bean belong to the
        // current row. Both listener fields are read at tap time and must be set before a tap.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditClickListener.onEditClick(i, itemBean);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClickListener.onDeleteClick(i);
            }
        });
        return convertView;
    }


    public OnEditClickListener getOnEditClickListener() {
        return onEditClickListener;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public OnDeleteClickListener getOnDeleteClickListener() {
        return onDeleteClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public class ViewHolder {
        TextView item_order;
        ImageView delete;
        ImageView edit;

    }

    public interface OnEditClickListener {
        public void onEditClick(int position, CustomerBean customerBean);
    }

    public interface OnDeleteClickListener {
        public void onDeleteClick(int position);
    }
}
