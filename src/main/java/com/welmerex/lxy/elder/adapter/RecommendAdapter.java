/*
 * Renders a feed of articles, each row with author, picture, intro, like and comment counts, and
 * up to two topic tags. Tapping a tag opens its topic page and tapping the comment count opens the
 * comment screen. The first row also hosts a horizontal strip of followed tags supplied through
 * setAllFocus, rebuilt each time that row is bound. Tag taps and the comment tap start activities
 * directly from the adapter's context, with extras naming the tag or article.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.Tag;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.fragment.article.ArticleCommentFragment;
import com.welmerex.lxy.elder.fragment.article.TopicDetailActivity;
import com.welmerex.lxy.elder.ui.MockActivity;

import java.util.ArrayList;

public class RecommendAdapter extends BaseCacheListAdapter<Article> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Followed tags shown in the first row's strip; the adapter owns this list and setAllFocus
     * copies tags into it.
     */
    private ArrayList<Tag> tags = new ArrayList<>();

    public RecommendAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * Copies the given tags rather than keeping the caller's list; it does not notify the list
     * view, so the strip changes the next time row 0 is bound.
     */
    public void setAllFocus(ArrayList<Tag> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_recommend, null);
            holder.commentCount = convertView.findViewById(R.id.commentCount);
            holder.likeCount = convertView.findViewById(R.id.likeCount);
            holder.author = convertView.findViewById(R.id.author);
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.item_img = convertView.findViewById(R.id.item_img);
            holder.item_content = convertView.findViewById(R.id.item_content);
            holder.cityTitle = convertView.findViewById(R.id.city_title);
            holder.tag1 = convertView.findViewById(R.id.tag1);
            holder.tag2 = convertView.findViewById(R.id.tag2);
            holder.layout_recommend = convertView.findViewById(R.id.layout_recommend);
            holder.horizontal_focus = convertView.findViewById(R.id.horizontal_recommend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Article article = getItem(position);

        if (position == 0) {
            if (tags != null && tags.size() > 0) {
                holder.layout_recommend.setVisibility(View.VISIBLE);
                // Clears the strip before adding views, so rebinding row 0, or a recycled row
                // arriving at position 0, does not stack duplicate tag images.
                holder.horizontal_focus.removeAllViews();

                for (int i = 0; i < tags.size(); i++) {
                    final int tagIndex = i;
                    // Each tag gets its own inflated view; with three tags, the strip holds three
                    // image-and-name pairs in list order.
                    View view = LayoutInflater.from(context).inflate(R.layout.item_all_focus_pic, null);
                    SimpleDraweeView img = view.findViewById(R.id.img);
                    TextView type = view.findViewById(R.id.type);

                    img.setImageURI(Uri.parse(tags.get(i).getPicUrl() != null ? tags.get(i).getPicUrl() : ""));
                    type.setText(tags.get(i).getTagName());
                    holder.horizontal_focus.addView(view);

                    // The handler reads tags.get(tagIndex) when tapped, not when bound, so it
                    // opens whichever tag sits at that index at tap time.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            intent.putExtra("tagId", tags.get(tagIndex).getGuid());
                            intent.putExtra("headImg", tags.get(tagIndex).getPicUrl());
                            intent.putExtra("topic", tags.get(tagIndex).getTagName());
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                holder.layout_recommend.setVisibility(View.GONE);
            }
        } else {
            // Every other row hides the strip, since a recycled view may have been row 0 before.
            holder.layout_recommend.setVisibility(View.GONE);
        }

        // The article's fields are bound only for a non-null article; the comment click further
        // down is attached either way.
        if (article != null) {
            // Counts become text by concatenation with an empty string, so a count of 12 shows as
            // "12".
            holder.commentCount.setText("" + article.getCommentCount());
            holder.likeCount.setText("" + article.getLikeCount());

            // An isLike of 0 shows the plain like icon; any other value shows the pressed one.
            if (article.getIsLike() == 0) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.like_detail);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // setCompoundDrawables draws using the drawable's current bounds, which is why
                // those bounds are set from its minimum size just before.
                holder.likeCount.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.like_detail_press);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.likeCount.setCompoundDrawables(drawable, null, null, null);
            }

            holder.author.setText(article.getAuthorName());
            holder.avatar.setImageURI(Uri.parse(article.getAvatar() != null ? article.getAvatar() : ""));
            holder.item_img.setImageURI(Uri.parse(article.getPicUrl() != null ? article.getPicUrl() : ""));
            holder.item_content.setText(article.getIntroduce());
            // The title line joins the city and the title with a middle dot surrounded by spaces.
            holder.cityTitle.setText(article.getCity() + " · " + article.getTitle());

            // Only the first two tags are shown: one tag shows tag1 alone, two or more tags show
            // tag1 and tag2, and an empty or null list hides both.
            if (article.getTagList() != null && article.getTagList().size() > 0) {
                // 1个标签
                if (article.getTagList().size() == 1) {
                    holder.tag1.setVisibility(View.VISIBLE);
                    holder.tag1.setText(article.getTagList().get(0).getTagName());

                    holder.tag2.setVisibility(View.GONE);

                    holder.tag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            // The tag list is read again at tap time, so the extras come from the
                            // article's tag list as it stands then.
                            intent.putExtra("tagId", article.getTagList().get(0).getGuid());
                            intent.putExtra("headImg", article.getTagList().get(0).getPicUrl());
                            intent.putExtra("topic", article.getTagList().get(0).getTagName());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // 2个标签
                    holder.tag1.setVisibility(View.VISIBLE);
                    holder.tag1.setText(article.getTagList().get(0).getTagName());

                    holder.tag2.setVisibility(View.VISIBLE);
                    holder.tag2.setText(article.getTagList().get(1).getTagName());

                    holder.tag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            intent.putExtra("tagId", article.getTagList().get(0).getGuid());
                            intent.putExtra("headImg", article.getTagList().get(0).getPicUrl());
                            intent.putExtra("topic", article.getTagList().get(0).getTagName());
                            context.startActivity(intent);
                        }
                    });

                    holder.tag2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            intent.putExtra("tagId", article.getTagList().get(1).getGuid());
                            intent.putExtra("headImg", article.getTagList().get(1).getPicUrl());
                            intent.putExtra("topic", article.getTagList().get(1).getTagName());
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                holder.tag1.setVisibility(View.GONE);
                holder.tag2.setVisibility(View.GONE);
            }

        }

        // Attached to every row; when the article is null, each string extra falls back to an
        // empty string.
        holder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("articleId", article != null ? article.getGuid() : "");
                bundle.putString("articleImg", article != null ? article.getPicUrl() : "");
                bundle.putString("articleIntro", article != null ? article.getTitle() : "");
                bundle.putString("commentCount", article != null ? "" + article.getCommentCount() : "");
                bundle.putString("author", article != null ? article.getAuthorName() : "");
                bundle.putString("avatar", article != null ? article.getAvatar() : "");
                // MockActivity.genIntent receives the comment fragment class and the bundle, and
                // the intent it returns is started from the adapter's context.
                context.startActivity(MockActivity.genIntent(ArticleCommentFragment.class, bundle));
            }
        });

        return convertView;
    }


    /**
     * Holds the child views of an item_recommend row and is stored as its tag, so reused rows skip
     * the lookups.
     */
    class ViewHolder {
        TextView commentCount;
        TextView likeCount;
        TextView author;
        SimpleDraweeView avatar;
        SimpleDraweeView item_img;
        TextView item_content;
        TextView cityTitle;
        TextView tag1;
        TextView tag2;
        LinearLayout layout_recommend;
        LinearLayout horizontal_focus;
    }

}
