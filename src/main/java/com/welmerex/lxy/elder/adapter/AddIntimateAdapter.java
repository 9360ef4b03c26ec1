/*
 * Shows candidate intimate contacts from the base adapter's cached list, each with a name, phone,
 * avatar and status button. The button's text, colors and click handling follow the item's status
 * code. Only taps on addable rows reach the OnClickListener, which receives the row position.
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

import com.bradedor.net.pension.net.model.IntimateBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

public class AddIntimateAdapter extends BaseCacheListAdapter<IntimateBean> {

	private LayoutInflater inflater;
	private OnClickListener onClickListener;
	private Context context;

	public AddIntimateAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// The first use of a row inflates it and caches its views in a ViewHolder tag; recycled
		// rows reuse that holder.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_add_intimate, null);
			holder.name = contentView.findViewById(R.id.name);
			holder.mobile = contentView.findViewById(R.id.mobile);
			holder.status = contentView.findViewById(R.id.status);
			holder.image = contentView.findViewById(R.id.item_img);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		IntimateBean item = getItem(position);
		// Items without a user are left unbound, and the row is returned as it was inflated or
		// recycled.
		if (item == null || item.getUser() == null) {
			return contentView;
		}

		// The nickname wins; a null or empty nickname falls back to the user name.
		if (TextUtils.isEmpty(item.getUser().getNickName())) {
			holder.name.setText(item.getUser().getUserName());
		} else {
			holder.name.setText(item.getUser().getNickName());
		}
		holder.mobile.setText(item.getUser().getMobilePhone());
        // A null avatar URL is parsed as an empty string, so setImageURI always gets a Uri object.
        holder.image.setImageURI(Uri.parse(item.getUser().getUserAvatar() != null ? item.getUser().getUserAvatar() : ""));

		// Any status other than 1 or 2 is treated as not yet added. Both non-addable states clear
		// the listener, so a recycled row that was addable can't fire onAdd.
		if(item.getStatus() == 1) { //已添加
			holder.status.setText("已添加");
			holder.status.setBackgroundColor(context.getResources().getColor(R.color.text_gray_ba));
			holder.status.setOnClickListener(null);
		} else if(item.getStatus() == 2) { //对方通过中
			holder.status.setText("等待对方通过");
			holder.status.setTextColor(context.getResources().getColor(R.color.white));
			holder.status.setBackgroundColor(context.getResources().getColor(R.color.light_red_1));
			holder.status.setOnClickListener(null);
		} else { // 待添加
			holder.status.setText("添加");
			holder.status.setTextColor(context.getResources().getColor(R.color.white));
			holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bg_lake_blue_4));
			// Only the addable state has a click listener; the other states clear it. setOnAddClickListener
			// must be called before the button is tapped.
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickListener.onAdd(position);
				}
			});
		}

		return contentView;
	}

	/**
	 * One listener serves every row, and rows read the field when tapped, so replacing it also
	 * affects rows bound earlier.
	 */
	public void setOnAddClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public OnClickListener getOnAddClickListener() {
		return onClickListener;
	}

	class ViewHolder {
		TextView name;
		TextView mobile;
		TextView status;
		SimpleDraweeView image;
	}

	public interface OnClickListener {
		public void onAdd(int position);
	}
}
