/*
 * Binds Category items from BaseCacheListAdapter into item_topic rows showing the like count,
 * category name and picture, with the child views cached in a ViewHolder kept in the view's tag.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.Category;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

public class TopicAdapter extends BaseCacheListAdapter<Category> {
    private LayoutInflater inflater;
    private Context mContext;
    public TopicAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder;
        // The holder is created only for a freshly inflated row; recycled rows take it back from
        // the tag, which getView itself set.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_topic, null);//加载布局
            holder.likeCount = contentView.findViewById(R.id.likeCount);
            holder.topic = contentView.findViewById(R.id.topic);
            holder.image = contentView.findViewById(R.id.item_img);
            contentView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) contentView.getTag();//取出ViewHolder对象
        }
        Category category = getItem(position);
        // Concatenating with an empty string hands setText the count's text form.
        holder.likeCount.setText(category.getLikeCount()+"");
        holder.topic.setText(category.getCategoryName());
        // A null picture URL becomes an empty string so that Uri.parse receives a non-null value.
        holder.image.setImageURI(Uri.parse(category.getPicUrl() != null ? category.getPicUrl() : ""));
        return contentView;
    }

    class ViewHolder {
        TextView likeCount;
        TextView topic;
        SimpleDraweeView image;
    }

}
