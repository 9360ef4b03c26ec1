/*
 * Fills a message list where resource type 1 rows use a bind-request layout with agree and reject
 * buttons, and any other type uses a plain layout with a pay or trip icon. getView picks the
 * layout from the item's type before reusing a row. A recycled row is kept only when it holds that
 * layout's title view; otherwise a new row is inflated. Agree and reject taps pass the row
 * position to the OnBindClickListener given to setOnBindClickListener.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.MessageBean;
import com.welmerex.lxy.elder.R;

public class MessageAdapter extends BaseCacheListAdapter<MessageBean> {
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * One holder type serves both layouts; only the fields of the inflated layout are filled, and
	 * the others stay null.
	 */
	class ViewHolder {
		TextView title1, title2, creattime1, creattime2, agreeBtn, rejectBtn, agree_status;
		LinearLayout agree_layout;
		ImageView icon1, icon2;
	}

	public MessageAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView是用于判断界面显示的，可能出现convertView不空，但里面的view被换了的情况
		ViewHolder holder;
		// The item is read first because its resource type decides which layout the row needs.
		MessageBean bean = getItem(position);
		if (bean.getResourceType() == 1) {
			// A recycled row may have been inflated for the other layout, and then it lacks
			// title1, so a bind row is inflated fresh rather than using a holder whose bind fields
			// are null.
			if (convertView == null || convertView.findViewById(R.id.title1) == null) {
				convertView = inflater.inflate(R.layout.item_message_bind, null);
				holder = new ViewHolder();
				holder.title1 = convertView.findViewById(R.id.title1);
				holder.creattime1 = convertView.findViewById(R.id.creattime1);
				holder.agreeBtn = convertView.findViewById(R.id.agreeBtn);
				holder.rejectBtn = convertView.findViewById(R.id.rejectBtn);
				holder.agree_status = convertView.findViewById(R.id.agree_status);
				holder.agree_layout = convertView.findViewById(R.id.agree_layout);
				holder.icon1 = convertView.findViewById(R.id.icon1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			// Same check for the plain layout: a recycled bind row has no title2 and is replaced.
			if (convertView == null || convertView.findViewById(R.id.title2) == null) {
				convertView = inflater.inflate(R.layout.item_message_normal, null);
				holder = new ViewHolder();
				holder.title2 = convertView.findViewById(R.id.title2);
				holder.creattime2 = convertView.findViewById(R.id.creattime2);
				holder.icon2 = convertView.findViewById(R.id.icon2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if (bean.getResourceType() == 1) {
			holder.title1.setText(bean.getTitle());
			holder.creattime1.setText(bean.getCreateTime());
			// A handle result of 0 means the request is still pending, so the buttons show; 1
			// shows the agreed text, and any other value shows the rejected text.
			if (bean.getHandleResult() == 0) {
				holder.agree_layout.setVisibility(View.VISIBLE);
				holder.agree_status.setVisibility(View.GONE);
				// The listeners capture the final position, not the bean, so the receiver has to
				// look the item up by position.
				holder.agreeBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBindClickListener.onAgree(position);
					}
				});
				holder.rejectBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBindClickListener.onReject(position);
					}
				});
			} else {
				holder.agree_layout.setVisibility(View.GONE);
				holder.agree_status.setVisibility(View.VISIBLE);
				if (bean.getHandleResult() == 1) {
					holder.agree_status.setText("已同意");
				} else {
					holder.agree_status.setText("已拒绝");
				}
			}
			holder.icon1.setImageResource(R.drawable.icon_news_bind);
		} else {
			holder.title2.setText(bean.getTitle());
			holder.creattime2.setText(bean.getCreateTime());
			// Type 2 gets the pay icon; every type other than 1 and 2 gets the trip icon.
			if(bean.getResourceType() == 2){
				holder.icon2.setImageResource(R.drawable.icon_news_pay);
			} else {
				holder.icon2.setImageResource(R.drawable.icon_news_trip);
			}
		}
		return convertView;
	}

	/**
	 * Receives agree and reject taps from pending bind rows.
	 */
	private OnBindClickListener onBindClickListener;

	public OnBindClickListener getOnBindClickListener() {
		return onBindClickListener;
	}

	public void setOnBindClickListener(OnBindClickListener onBindClickListener) {
		this.onBindClickListener = onBindClickListener;
	}

	public interface OnBindClickListener {
		public void onAgree(int position);

		public void onReject(int position);
	}
}
