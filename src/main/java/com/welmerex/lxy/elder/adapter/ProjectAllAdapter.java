/*
 * Fills project rows on top of BaseCacheListAdapter, which supplies the items through getItem;
 * this class only builds and binds the row views. Each new row's four views are looked up once and
 * kept in a ViewHolder on the row's tag. Every bind then overwrites the picture, title, city and
 * price from the project at that position.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.ProjectBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

/**
 * Project rows laid out with item_project_all: picture, title, city and standard price.
 */
public class ProjectAllAdapter extends BaseCacheListAdapter<ProjectBean> {
    private LayoutInflater inflater;

    public ProjectAllAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent with attachToRoot false applies the row layout's params
            // while the list attaches the row itself.
            convertView = inflater.inflate(R.layout.item_project_all, parent, false);
            holder.image = convertView.findViewById(R.id.image);
            holder.title = convertView.findViewById(R.id.title);
            holder.city = convertView.findViewById(R.id.city);
            holder.price = convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProjectBean project = getItem(position);
        // A null picture URL is passed as "" so that Uri.parse gets a value and a reused row loads
        // a new image.
        holder.image.setImageURI(Uri.parse(project.getPicUrl() != null ? project.getPicUrl() : ""));
        holder.title.setText(project.getProTitle());
        holder.city.setText(project.getCityName());
        // Concatenating with "" makes the price a string whatever its type, so setText reads it as
        // text and not as a resource id. Unlike the classic grid, no currency sign is added.
        holder.price.setText("" + project.getStandardPrice());
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView city;
        TextView price;
    }
}
