/*
 * Binds ProjectBean items to product rows showing an image, title, city name and standard price,
 * and reuses recycled rows through a ViewHolder kept in the row's tag.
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

public class LxyProductAdapter extends BaseCacheListAdapter<ProjectBean> {
	private LayoutInflater inflater;
	private Context context;

	public LxyProductAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	class ViewHolder {
		SimpleDraweeView image;
		TextView tv_price, tv_region, tv_title;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is supplied; otherwise its cached
		// holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_lxy_product_list, null);
			holder.tv_price = convertView.findViewById(R.id.item_price);
			holder.tv_title = convertView.findViewById(R.id.item_title);
			holder.tv_region = convertView.findViewById(R.id.item_region);
			holder.image = convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProjectBean project = getItem(position);
		// A null picture URL is swapped for an empty string, so Uri.parse gets a non-null
		// argument.
		holder.image.setImageURI(Uri.parse(project.getPicUrl() != null ? project.getPicUrl() : ""));
		holder.tv_title.setText(project.getProTitle());
		holder.tv_region.setText(project.getCityName());
		// Concatenating with an empty string turns the standard price into its string form for
		// setText.
		holder.tv_price.setText(project.getStandardPrice() + "");
		return convertView;
	}
}
