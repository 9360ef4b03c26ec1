/*
 * Binds ContactBean rows from the list held by BaseCacheListAdapter into item_person views,
 * showing name, mobile number and an emergency badge. Recycled rows reuse their ViewHolder. Each
 * edit button reports only its row position to the listener set through setOnEditClickListener, so
 * the caller looks the contact up itself.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.ContactBean;
import com.welmerex.lxy.elder.R;

public class ContactAdapter extends BaseCacheListAdapter<ContactBean> {

    private Context context;
    private LayoutInflater inflater;
    private OnEditClickListener onEditClickListener;

    public ContactAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_person, null);
            holder.name = contentView.findViewById(R.id.name);
            holder.mobile = contentView.findViewById(R.id.mobile);
            holder.emergency = contentView.findViewById(R.id.emergency);
            holder.editBtn = contentView.findViewById(R.id.editBtn);
            holder.item_layout = contentView.findViewById(R.id.item_layout);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // When getItem yields null, the text and badge stay as the recycled view last showed them.
        ContactBean person = getItem(position);
        if (person != null) {
            if (TextUtils.isEmpty(person.getUserName())) {
                holder.name.setText(person.getUserName());
            } else {
                holder.name.setText(person.getUserName());
            }
            holder.mobile.setText(person.getMobilePhone());
            // The emergency flag is compared as the string "1". Any other value, null included,
            // hides the badge.
            if ("1".equals(person.getIsEmergent())) {
                holder.emergency.setVisibility(View.VISIBLE);
            } else {
                holder.emergency.setVisibility(View.GONE);
            }
        }

        // onEdit is called with no null check, so setOnEditClickListener must be called before any
        // edit button can be tapped; the position is the one captured when this row was bound.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClickListener.onEdit(position);
            }
        });


        return contentView;
    }

    public OnEditClickListener getOnEditClickListener() {
        return onEditClickListener;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * Receives the adapter position of the row whose edit button was tapped.
     */
    public interface OnEditClickListener {
        void onEdit(int position);
    }

    class ViewHolder {
        TextView name;
        TextView mobile;
        ImageView editBtn;
        RelativeLayout item_layout;
        TextView emergency;
    }

}
