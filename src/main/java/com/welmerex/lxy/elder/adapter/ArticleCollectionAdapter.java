/*
 * Lists collected articles with a title, detail text and picture, taken from the base adapter's
 * cached list. Each getView call reuses a recycled row's ViewHolder when one is passed in, then
 * binds the article at that position.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.Article;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

public class ArticleCollectionAdapter extends BaseCacheListAdapter<Article> {
    private LayoutInflater inflater;
    private Context context;

    public ArticleCollectionAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its looked-up views are stored in its tag; later calls
        // read them back.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_article_collection, null);
            holder.title = contentView.findViewById(R.id.title);
            holder.content = contentView.findViewById(R.id.content);
            holder.item_img = contentView.findViewById(R.id.item_img);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // The item's fields are read without a null check, so every position must hold an article.
        Article article = getItem(position);
        holder.title.setText(article.getTitle());
        holder.content.setText(article.getContentDetail());
        holder.item_img.setImageURI(Uri.parse(article.getPicUrl()));


        return contentView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        SimpleDraweeView item_img;
    }
}
