/*
 * Binds Article items from BaseCacheListAdapter into item_recommend rows, caching each row's child
 * views in a ViewHolder stored in the view's tag. getView fills the counts, like icon, author,
 * images, title and up to two tags from the article at that position. It then attaches a listener
 * to the comment count that opens ArticleCommentFragment inside MockActivity, passing the
 * article's fields in a Bundle. The constructor's Context is kept for inflating, loading drawables
 * and starting that activity.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.Article;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.fragment.article.ArticleCommentFragment;
import com.welmerex.lxy.elder.ui.MockActivity;

public class SubArticleAdapter extends BaseCacheListAdapter<Article> {
    private LayoutInflater inflater;
    private Context mContext;
    public SubArticleAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder;
        // A null contentView means no recycled row is available. The layout is inflated against
        // the parent for its layout params but not attached, and the child views are looked up
        // once and cached in the holder.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_recommend, viewgroup, false);//加载布局
            holder.commentCount = contentView.findViewById(R.id.commentCount);
            holder.likeCount = contentView.findViewById(R.id.likeCount);
            holder.author = contentView.findViewById(R.id.author);
            holder.avatar = contentView.findViewById(R.id.avatar);
            holder.item_img = contentView.findViewById(R.id.item_img);
            holder.item_content = contentView.findViewById(R.id.item_content);
            holder.cityTitle = contentView.findViewById(R.id.city_title);
            holder.shareBtn = contentView.findViewById(R.id.shareBtn);
            holder.tag1 = contentView.findViewById(R.id.tag1);
            holder.tag2 = contentView.findViewById(R.id.tag2);

            contentView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) contentView.getTag();//取出ViewHolder对象
        }
        final Article article = getItem(position);
        // When getItem returns null, the row keeps whatever a recycled view last showed; only the
        // click listener below is still replaced.
        if (article != null) {
            holder.commentCount.setText(article.getCommentCount() + "");
            holder.likeCount.setText(article.getLikeCount() + "");
            // An isLike of 0 selects the outline like_detail icon; any other value selects
            // heartfill.
            if (article.getIsLike() == 0) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.like_detail);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first; without them the icon has zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.likeCount.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.heartfill);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.likeCount.setCompoundDrawables(drawable, null, null, null);
            }
            holder.author.setText(article.getAuthorName());
            // A null URL is turned into an empty string because Uri.parse needs a non-null
            // argument.
            holder.avatar.setImageURI(Uri.parse(article.getAvatar() != null ? article.getAvatar() : ""));
            holder.item_img.setImageURI(Uri.parse(article.getPicUrl() != null ? article.getPicUrl() : ""));
            holder.item_content.setText(article.getTitle());
            // The city and title are joined with a middle dot, so city "X" and title "Y" show as
            // "X · Y".
            holder.cityTitle.setText(article.getCity()+" · " + article.getTitle());

            // At most two tags are shown. One tag hides tag2, two or more fill both from indices 0
            // and 1, and a null or empty list hides both. Visibility is set in every branch so a
            // recycled row never keeps a previous article's tags.
            if (article.getTagList() != null && article.getTagList().size() > 0) {
                if (article.getTagList().size() == 1) {
                    holder.tag1.setVisibility(View.VISIBLE);
                    holder.tag1.setText(article.getTagList().get(0).getTagName());
                    holder.tag2.setVisibility(View.GONE);
                } else {
                    holder.tag1.setVisibility(View.VISIBLE);
                    holder.tag1.setText(article.getTagList().get(0).getTagName());
                    holder.tag2.setVisibility(View.VISIBLE);
                    holder.tag2.setText(article.getTagList().get(1).getTagName());
                }
            } else {
                holder.tag1.setVisibility(View.GONE);
                holder.tag2.setVisibility(View.GONE);
            }
        }
        // The listener is replaced on every bind so it captures the current article; with a null
        // article every value in the Bundle becomes an empty string.
        holder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("articleId", article != null ? article.getGuid() : "");
                bundle.putString("articleImg", article != null ? article.getPicUrl() : "");
                bundle.putString("articleIntro", article != null ? article.getTitle() : "");
                bundle.putString("commentCount", article != null ? article.getCommentCount() + "" : "");
                bundle.putString("author", article != null ? article.getAuthorName() : "");
                bundle.putString("avatar", article != null ? article.getAvatar() : "");
                mContext.startActivity(MockActivity.genIntent(ArticleCommentFragment.class, bundle));
            }
        });
        return contentView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        SimpleDraweeView avatar;
        SimpleDraweeView item_img;
        TextView commentCount;
        TextView likeCount;
        TextView author;
        TextView item_content;
        TextView cityTitle;
        TextView shareBtn;
        TextView tag1;
        TextView tag2;
    }

}
