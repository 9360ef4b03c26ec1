/*
 * Each row binds a ContactBean's name and phone and draws a circle button that marks the chosen
 * row. Tapping a button stores that row's index and redraws every row, so only that row shows the
 * filled circle. getSelectedPerson maps the stored index back to a contact.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.ContactBean;
import com.welmerex.lxy.elder.R;

import java.util.List;

/**
 * Single-choice contact list. selectedPosition holds the index of the chosen row.
 */
public class DaifuAdapter extends BaseCacheListAdapter<ContactBean> {

    LayoutInflater inflater;
    Context context;
    /**
     * -1 means nothing has been chosen yet; any other value is a list index and is not tied to a
     * particular contact.
     */
    int selectedPosition = -1;
    List<ContactBean> contactorList;

    public DaifuAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Returns whatever item is now at the stored index, so if the list changes after a choice, the
     * result is the contact that moved into that slot.
     */
    public ContactBean getSelectedPerson() {
        return selectedPosition > -1 ? getItem(selectedPosition) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daifu, null);
            holder = new ViewHolder();
            holder.role = convertView.findViewById(R.id.role);
            holder.name = convertView.findViewById(R.id.name);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.selectBtn = convertView.findViewById(R.id.selectBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactBean contactor = getItem(position);
        if (contactor != null) {
            holder.name.setText(contactor.getUserName());
            holder.role.setText(contactor.getUserName());
            holder.phone.setText(contactor.getMobilePhone());
        }


        holder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing row 3 after row 1 sets the index to 3, and notifyDataSetChanged then
                // rebinds row 1 with the empty circle and row 3 with the filled one.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        // The icon is set on every bind, in both branches, because a recycled view may still show
        // another row's selection.
        if (selectedPosition == position) {
            holder.selectBtn.setImageResource(R.drawable.selectedcircle);
        } else {
            holder.selectBtn.setImageResource(R.drawable.selectcircle);
        }
        return convertView;
    }


    class ViewHolder {
        TextView role;
        TextView name;
        TextView phone;
        ImageView selectBtn;
    }

}
