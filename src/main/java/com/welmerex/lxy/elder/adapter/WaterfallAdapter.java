/*
 * Feeds a RecyclerView masonry layout with Article cards whose image height follows each article's
 * width*height string. The adapter copies the given list at construction and has no method to
 * replace it. onCreateViewHolder inflates item_waterful, and MasonryView looks up its views once.
 * onBindViewHolder sets the image's aspect ratio, fills texts and images, and sets a click on the
 * image that opens ArticleDetailFragment inside MockActivity with the article's guid.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradedor.net.pension.net.model.Article;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallAdapter extends RecyclerView.Adapter<WaterfallAdapter.MasonryView> {

    private Context mContext;
    private List<Article> articleList = new ArrayList<>();
    private Map<Integer, Object> heightMap = new HashMap<>();

    public WaterfallAdapter(Context context, List<Article> list) {
        mContext = context;
        this.articleList.clear();
        this.articleList.addAll(list);
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_waterful,
                viewGroup, false);
        return new MasonryView(layout);
    }

    @Override
    public void onBindViewHolder(MasonryView masonryView, int position) {
        final Article article = articleList.get(position);
        // Stays at 1.0, a square image, when the string is empty or can't be parsed.
        float aspectRatio =1.0f;
        if (!TextUtils.isEmpty(article.getWidthHeight())) {
            // For example "600*400" splits into 600 and 400 and gives a ratio of 1.5, so the image
            // is half again as wide as it is tall. A missing part or non-numeric text is caught
            // and printed, leaving the ratio at 1.0.
            try {
                // format is "width*height"
                String[] wh = article.getWidthHeight().split("\\*");
                float w = Float.valueOf(wh[0]);
                float h = Float.valueOf(wh[1]);
                aspectRatio=w/h;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The SimpleDraweeView derives its height from its width using this ratio, which gives
        // cards in a column different heights.
        masonryView.imageView.setAspectRatio(aspectRatio);
        // Items without a guid get only the ratio; their texts, images and click listener are
        // cleared, so a reused card shows nothing of the previous article.
        if (article != null && !TextUtils.isEmpty(article.getGuid())) {
            masonryView.imageView.setImageURI(Uri.parse(article.getPicUrl() != null ? article.getPicUrl() : ""));
            masonryView.likeCount.setText(article.getLikeCount()+"");
            masonryView.avatarView.setImageURI(Uri.parse(article.getAvatar() != null ? article.getAvatar() : ""));
            masonryView.authorView.setText(article.getAuthorName());
            masonryView.contentView.setText(article.getTitle());

            // The listener captures this bind's article, so replacing it on each bind keeps clicks
            // pointing at the card's current item.
            masonryView.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("articleId", article.getGuid());
                    mContext.startActivity(MockActivity.genIntent(ArticleDetailFragment.class, bundle));
                }
            });
        } else {
            masonryView.imageView.setImageURI((Uri) null);
            masonryView.likeCount.setText("");
            masonryView.avatarView.setImageURI((Uri) null);
            masonryView.authorView.setText("");
            masonryView.contentView.setText("");
            masonryView.imageView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    /**
     * Holds the card's child views, looked up once when the holder is created.
     */
    public static class MasonryView extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView likeCount;
        SimpleDraweeView avatarView;
        TextView authorView;
        TextView contentView;

        public MasonryView(View v) {
            super(v);
            imageView = v.findViewById(R.id.masonry_item_img);
            avatarView = v.findViewById(R.id.iv_avatar);
            authorView = v.findViewById(R.id.author);
            likeCount = v.findViewById(R.id.likeCount);
            contentView = v.findViewById(R.id.content);
        }
    }

}
