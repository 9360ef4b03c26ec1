/*
 * Lists projects with a picture, title, city and standard price from the base adapter's cached
 * list. updateData clears and refills that list before notifying the list view. getView inflates a
 * new row on every call instead of reusing the recycled view.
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

import java.util.List;

public class ArticleProjectAdapter extends BaseCacheListAdapter<ProjectBean> {
    private LayoutInflater inflater;

    public ArticleProjectAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        // This class declares no context field, so this assigns the one inherited from the base
        // adapter.
        this.context = context;
    }

    public void updateData(List<ProjectBean> list) {
        getList().clear();
        getList().addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_project_all, parent, false);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.introImg = view.findViewById(R.id.image);
            holder.introduce = view.findViewById(R.id.title);
            holder.city = view.findViewById(R.id.city);
            holder.price = view.findViewById(R.id.price);

            view.setTag(holder);
        }
        ProjectBean project = getItem(position);
        // A null project leaves the freshly inflated row with its layout defaults.
        if (project != null) {
            holder.introImg.setImageURI(Uri.parse(project.getPicUrl() !=null ? project.getPicUrl() : ""));
            holder.introduce.setText(project.getProTitle());
            holder.city.setText(project.getCityName());
            // The empty-string prefix turns the price into text, so setText is never handed a
            // number it could read as a string resource ID.
            holder.price.setText("" + project.getStandardPrice());
        }
        return view;
    }

    class ViewHolder {
        SimpleDraweeView introImg;
        TextView introduce;
        TextView city;
        TextView price;
    }
}
