/*
 * Lists article comments with avatar, author, time and text. For a reply, it also shows the quoted
 * comment's author and text. updateData replaces the cached list contents and refreshes the list.
 * getView inflates a fresh row on every call, ignoring any recycled view.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.ArticleComment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

import java.util.List;

public class ArticleCommentAdapter extends BaseCacheListAdapter<ArticleComment> {
    private LayoutInflater inflater;
    private Context context;

    public ArticleCommentAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }



    /**
     * Entries are copied into the list returned by getList instead of swapping references, so
     * later changes to the caller's list don't show until the next update.
     */
    public void updateData(List<ArticleComment> list) {
        getList().clear();
        getList().addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // The row is inflated with parent only for layout params and is not attached. A freshly
        // inflated view normally has no tag, so the null check below builds its holder.
        View view = inflater.inflate(R.layout.item_article_comment, parent, false);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.iv_avatar = view.findViewById(R.id.iv_avatar);
            holder.item_content = view.findViewById(R.id.item_content);
            holder.name = view.findViewById(R.id.name);
            holder.originLayout = view.findViewById(R.id.originLayout);
            holder.time = view.findViewById(R.id.time);
            holder.replyName = view.findViewById(R.id.replyName);
            holder.replyContent = view.findViewById(R.id.replyContent);
            holder.dividerLine = view.findViewById(R.id.dividerLine);
            view.setTag(holder);
        }
        ArticleComment comment = getItem(position);
        // A null avatar is parsed as an empty string, so setImageURI always gets a Uri.
        holder.iv_avatar.setImageURI(Uri.parse(comment.getAvatar() !=null ? comment.getAvatar() : ""));
        holder.item_content.setText(comment.getComment());
        holder.name.setText(comment.getUserName());
        holder.time.setText(comment.getCreateTime());
        // Without a quoted comment, the quote block, both reply labels and the divider are hidden.
        // Otherwise all four are shown and filled from getAtComment.
        if (comment.getAtComment() == null) {
            holder.originLayout.setVisibility(View.GONE);
            holder.replyName.setVisibility(View.GONE);
            holder.replyContent.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.originLayout.setVisibility(View.VISIBLE);
            holder.replyName.setVisibility(View.VISIBLE);
            holder.replyContent.setVisibility(View.VISIBLE);
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.replyName.setText(comment.getAtComment().getUserName());
            holder.replyContent.setText(comment.getAtComment().getComment());
        }
        return view;
    }

    class ViewHolder {
        SimpleDraweeView iv_avatar;
        TextView item_content;
        TextView name;
        RelativeLayout originLayout;
        TextView time;
        TextView replyName;
        TextView replyContent;
        View dividerLine;
    }
}
