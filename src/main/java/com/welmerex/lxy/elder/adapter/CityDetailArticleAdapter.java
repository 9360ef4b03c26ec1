/*
 * Lists articles as rows with a title and an optional picture, taken from the base adapter's
 * cached list and recycled through a ViewHolder tag.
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

import com.bradedor.net.pension.net.model.Article;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

public class CityDetailArticleAdapter extends BaseCacheListAdapter<Article> {

    private LayoutInflater inflater;
    private Context context;

    public CityDetailArticleAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up; recycled rows reuse the holder
        // in their tag.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_city_detail_article, null);
            holder.title = contentView.findViewById(R.id.title);
            holder.image = contentView.findViewById(R.id.item_img);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // The article's fields are read without a null check, so every position must hold an
        // article.
        Article article = getItem(position);
        // An empty picture URL clears the image, so a recycled row drops the previous article's
        // image.
        if (!TextUtils.isEmpty(article.getPicUrl())) {
            Uri imageUri = Uri.parse(article.getPicUrl());
            holder.image.setImageURI(imageUri);
        } else {
            holder.image.setImageURI((Uri) null);
        }

        // The title is set on every bind, so a recycled row always shows the current article's
        // title.
        holder.title.setText(article.getTitle());

        return contentView;
    }

    class ViewHolder {
        TextView title;
        SimpleDraweeView image;
    }

}
