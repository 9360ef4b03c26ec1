/*
 * Binds IntimateBean entries into item_intimate rows using the nested user's fields: a display
 * name, the mobile number and an avatar loaded by SimpleDraweeView, plus a status label. An entry
 * with a null item or null user leaves the recycled row untouched. Status 1 and status 2 each get
 * their own text and colour, and any other value clears the text.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.IntimateBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

public class IntimateAdapter extends BaseCacheListAdapter<IntimateBean> {

    private Context context;
    private LayoutInflater inflater;

    public IntimateAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public View getView(final int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_intimate, null);
            holder.name = contentView.findViewById(R.id.name);
            holder.mobile = contentView.findViewById(R.id.mobile);
            holder.status = contentView.findViewById(R.id.status);
            holder.image = contentView.findViewById(R.id.item_img);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        IntimateBean item = getItem(position);
        // Both the entry and its nested user must be non-null before any field is read.
        if (item != null && item.getUser() != null) {

            // The nickname is preferred; a null or empty nickname falls back to the user name.
            if (TextUtils.isEmpty(item.getUser().getNickName())) {
                holder.name.setText(item.getUser().getUserName());
            } else {
                holder.name.setText(item.getUser().getNickName());
            }
            holder.mobile.setText(item.getUser().getMobilePhone());

            // The avatar is read as a URI string; a user without one shows no picture.
            holder.image.setImageURI(Uri.parse(item.getUser().getUserAvatar() != null ? item.getUser().getUserAvatar() : ""));

            // Status 1 shows the added label in grey and status 2 the awaiting-approval label in
            // red; any other value shows an empty label.
            if (item.getStatus() == 1) {
                holder.status.setText("已添加");
                holder.status.setTextColor(context.getResources().getColor(R.color.text_gray_ba));
            } else if (item.getStatus() == 2) {
                holder.status.setText("等待对方通过");
                holder.status.setTextColor(context.getResources().getColor(R.color.light_red_1));
            } else {
                holder.status.setText("");
            }
        }
        return contentView;
    }

    class ViewHolder {
        TextView name;
        TextView mobile;
        SimpleDraweeView image;
        TextView status;
    }

}
