/*
 * Binds Order items to list rows, choosing which sections and action buttons show from the order's
 * status code and from whether a steward id and a trip guid are present. getView inflates a row or
 * reuses a recycled one through the ViewHolder kept in its tag. It then restores every default
 * visibility and style, and lets one status branch hide parts and wire buttons. Each button tap
 * hands that row's Order to the OnButtonClickListener set through setOnClickListener, so it has to
 * be registered before rows can be tapped.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.Order;
import com.welmerex.lxy.elder.R;

public class IntimateOrderAdapter extends BaseCacheListAdapter<Order> {
	private LayoutInflater inflater;
	private Context context;

	public IntimateOrderAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups; it is created
	 * once per inflated row and stored as the row's tag.
	 */
	class ViewHolder {

		TextView title, out_data, out_count, stewardName, steward_service_score,
				steward_service_level, project_price, status,
				tv_left, tv_right;
		LinearLayout layout_out_info, layout_steward, ratingbar_layout;
		RatingBar comment_ratingbar;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order_intimate, null);

			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.out_data = (TextView) convertView
					.findViewById(R.id.out_data);
			holder.out_count = (TextView) convertView
					.findViewById(R.id.out_count);
			holder.stewardName = (TextView) convertView
					.findViewById(R.id.stewardName);
			holder.steward_service_score = (TextView) convertView
					.findViewById(R.id.steward_service_score);
			holder.steward_service_level = (TextView) convertView
					.findViewById(R.id.steward_service_level);
			holder.project_price = (TextView) convertView
					.findViewById(R.id.project_price);
			holder.status = convertView.findViewById(R.id.status);
			holder.tv_left = (TextView) convertView
					.findViewById(R.id.tv_left);
			holder.tv_right = (TextView) convertView
					.findViewById(R.id.tv_right);
			holder.comment_ratingbar = (RatingBar) convertView
					.findViewById(R.id.comment_ratingbar);

			holder.layout_out_info = (LinearLayout) convertView
					.findViewById(R.id.layout_out_info);
			holder.layout_steward = (LinearLayout) convertView
					.findViewById(R.id.layout_steward);
			holder.ratingbar_layout = (LinearLayout) convertView
					.findViewById(R.id.ratingbar_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final because the click listeners created below read it after getView
		// returns.
		final Order orderItem = getItem(position);
		holder.title.setText(orderItem.getProTitle());
		// The amount is concatenated after the currency sign, so an amount of 120 shows as "¥
		// 120".
		holder.project_price.setText("¥ " + orderItem.getAmount());

		// A recycled row still carries the hidden parts, null background, white text and blue
		// background set by an earlier row's branch, so every default is restored here before the
		// status branches change only what they need.
		holder.tv_right.setVisibility(View.VISIBLE);
		holder.tv_left.setVisibility(View.VISIBLE);
		holder.tv_left
				.setBackground(context.getResources().getDrawable(
						R.drawable.shape_bg_white_stroke_graycc_corner_2));
		holder.tv_right
				.setBackground(context.getResources().getDrawable(
						R.drawable.shape_bg_white_stroke_graycc_corner_2));
		holder.tv_right
				.setTextColor(context.getResources().getColor(R.color.text_gray_55));
		holder.layout_out_info.setVisibility(View.VISIBLE);
		holder.layout_steward.setVisibility(View.VISIBLE);
		holder.ratingbar_layout.setVisibility(View.VISIBLE);
		holder.out_data.setText(orderItem.getStartDate());
		holder.out_count.setText(String.valueOf(orderItem.getPeoNum()));
		holder.stewardName.setText(orderItem.getStewardName());
		// Shows the high rate with a percent sign, so 98 becomes "98%".
		holder.steward_service_score.setText(orderItem.getHighRate() + "%");

		// Status 1 is unpaid: only the pay button and the outing info remain, and the right button
		// is restyled white on blue.
		if (orderItem.getStatus() == 1) {
			holder.layout_steward.setVisibility(View.GONE);
			holder.ratingbar_layout.setVisibility(View.GONE);
			holder.tv_left.setVisibility(View.GONE);
			holder.status.setText("待支付");
			holder.tv_left.setText("取消订单");
			holder.tv_right.setText("立即支付");
			holder.tv_right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickListener.onPay(orderItem);
				}
			});
			holder.tv_right.setTextColor(context.getResources().getColor(R.color.white));
			holder.tv_right.setBackground(context
					.getResources().getDrawable(R.drawable.shape_bg_blue_corner_2));
		} else if (orderItem.getStatus() == 2) {
			holder.status.setText("已支付");
			// With no steward id the order waits for a steward, so the left text is shown with no
			// background or click and the right button is hidden.
			if (TextUtils.isEmpty(orderItem.getStewardId())) {
				// 未分配行程和管家
				holder.tv_left.setText("正在为您分配管家…");
				holder.tv_left.setBackground(null);
				holder.tv_right.setVisibility(View.GONE);
				holder.layout_steward.setVisibility(View.GONE);
				holder.ratingbar_layout.setVisibility(View.GONE);
				// Clears a listener that a recycled row may still hold, so tapping the waiting
				// text does nothing.
				holder.tv_left.setOnClickListener(null);
			} else if (TextUtils.isEmpty(orderItem.getTripGuid())) {
				// 未分配行程，但分配了管家
				holder.tv_right.setVisibility(View.GONE);
				holder.tv_left.setText("呼叫管家");
				holder.layout_out_info.setVisibility(View.GONE);
				holder.ratingbar_layout.setVisibility(View.GONE);
				// A steward but no trip guid: the steward section stays, the outing info is
				// hidden, and only the call button is wired.
				holder.tv_left.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickListener.onCall(orderItem);
					}
				});
			} else {
				// 已分配行程和管家
				holder.tv_left.setText("呼叫管家");
				holder.tv_right.setText("查看行程");
				holder.layout_steward.setVisibility(View.GONE);
				holder.ratingbar_layout.setVisibility(View.GONE);
				holder.tv_left.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickListener.onCall(orderItem);
					}
				});
				holder.tv_right.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickListener.onTrip(orderItem);
					}
				});
			}
		} else if (orderItem.getStatus() == 3) {
			holder.status.setText("进行中");
			if (TextUtils.isEmpty(orderItem.getTripGuid())) {
				holder.tv_right.setVisibility(View.GONE);
				holder.tv_left.setText("呼叫管家");
				holder.ratingbar_layout.setVisibility(View.GONE);
			} else {
				holder.tv_left.setText("呼叫管家");
				holder.tv_right.setText("查看行程");
			}
			holder.tv_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickListener.onCall(orderItem);
				}
			});
			holder.tv_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickListener.onTrip(orderItem);
				}
			});
			holder.layout_out_info.setVisibility(View.GONE);
			holder.ratingbar_layout.setVisibility(View.GONE);
		} else if (orderItem.getStatus() == 4) {
			holder.status.setText("待评价");
			holder.tv_left.setVisibility(View.GONE);
			holder.tv_right.setVisibility(View.GONE);
			holder.layout_out_info.setVisibility(View.GONE);
			holder.ratingbar_layout.setVisibility(View.GONE);
		} else if (orderItem.getStatus() == 5) {
			holder.status.setText("已完成");
			holder.tv_right.setVisibility(View.GONE);
			holder.tv_left.setVisibility(View.GONE);
			holder.layout_out_info.setVisibility(View.GONE);
			holder.comment_ratingbar.setRating(orderItem.getEvaluateScore());
		} else if (orderItem.getStatus() == 6) {
			holder.status.setText("已支付");
			holder.tv_left.setText("正在为您分配管家…");
			holder.tv_left.setBackground(null);
			holder.tv_right.setVisibility(View.GONE);
			holder.layout_steward.setVisibility(View.GONE);
			holder.ratingbar_layout.setVisibility(View.GONE);
			holder.tv_left.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Receives pay, call and trip taps from every row.
	 */
	private OnButtonClickListener onClickListener;
	public interface OnButtonClickListener{
		public void onPay(Order order);
		public void onCall(Order order);
		public void onTrip(Order order);
	}

	public OnButtonClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnButtonClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
