/*
 * Renders each order in a list as a row whose status label, visible sections and two action
 * buttons depend on the order's numeric status, and forwards button taps to one
 * OnButtonClickListener. getView inflates or reuses a row through a ViewHolder and writes the
 * fields every order shares. It then resets button and section visibility to a default, and one
 * status branch hides sections and rebinds the buttons. A listener must be registered through
 * setOnClickListener before a row's button is tapped, since each click handler calls it directly.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.Order;
import com.welmerex.lxy.elder.R;

public class OrderAdapter extends BaseCacheListAdapter<Order> {

    /**
     * Callbacks for the row buttons; each receives the Order of the tapped row, and which callback
     * a button fires depends on the order's status when the row was bound.
     */
    public interface OnButtonClickListener {
        void onCancel(Order item);
        void onPay(Order item);
        void onCall(Order item);
        void onTrip(Order item);
        void onComment(Order item);
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * Single receiver for every row's button taps; the click handlers read this field at tap time,
     * so setting a new listener also affects rows already on screen.
     */
    private OnButtonClickListener onClickListener;

    public OrderAdapter(Context context){
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Order item = getItem(position);

        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // happen only when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.out_data = convertView.findViewById(R.id.out_data);
            holder.out_count = convertView.findViewById(R.id.out_count);
            holder.stewardName = convertView.findViewById(R.id.stewardName);
            holder.steward_service_score = convertView.findViewById(R.id.steward_service_score);
            holder.steward_service_level = convertView.findViewById(R.id.steward_service_level);
            holder.project_price = convertView.findViewById(R.id.project_price);
            holder.status = convertView.findViewById(R.id.status);
            holder.tv_left = convertView.findViewById(R.id.tv_left);
            holder.tv_right = convertView.findViewById(R.id.tv_right);
            holder.comment_ratingbar = convertView.findViewById(R.id.comment_ratingbar);

            holder.layout_out_info = convertView.findViewById(R.id.layout_out_info);
            holder.layout_steward = convertView.findViewById(R.id.layout_steward);
            holder.ratingbar_layout = convertView.findViewById(R.id.ratingbar_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getProTitle());

        // The price is the amount prefixed with a yuan sign and a space, so an amount of 120 shows
        // as "¥ 120".
        holder.project_price.setText("¥ " + item.getAmount());

        // A recycled row may still have hidden views, a blank background or white text from an
        // earlier status. So every row first makes both buttons and all three sections visible,
        // gives both buttons the gray outlined background and the right button gray text, and only
        // then do the status branches change things. A status outside 1 to 6 keeps this default
        // state.
        holder.tv_right.setVisibility(View.VISIBLE);
        holder.tv_left.setVisibility(View.VISIBLE);

        holder.tv_left.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_white_stroke_graycc_corner_2));
        holder.tv_right.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_white_stroke_graycc_corner_2));
        holder.tv_right.setTextColor(context.getResources().getColor(R.color.text_gray_55));
        holder.layout_out_info.setVisibility(View.VISIBLE);
        holder.layout_steward.setVisibility(View.VISIBLE);
        holder.ratingbar_layout.setVisibility(View.VISIBLE);

        holder.out_data.setText(item.getStartDate());
        holder.out_count.setText(String.valueOf(item.getPeoNum()));

        holder.stewardName.setText(item.getStewardName());
        // Appends a percent sign to the high-rate value, so 98 shows as "98%".
        holder.steward_service_score.setText(String.valueOf(item.getHighRate()) + "%");

        // Status 1 is awaiting payment: the steward and rating sections hide, the left button
        // cancels the order and the right button pays.
        if (item.getStatus() == 1) {
            // 待支付
            holder.layout_steward.setVisibility(View.GONE);
            holder.ratingbar_layout.setVisibility(View.GONE);
            holder.status.setText("待支付");
            holder.tv_left.setText("取消订单");
            holder.tv_right.setText("立即支付");

            holder.tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onCancel(item);
                }
            });

            holder.tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onPay(item);
                }
            });

            // Only the pay button gets white text on a blue fill, overriding the gray default set
            // above.
            holder.tv_right.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv_right.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_blue_corner_2));

        } else if (item.getStatus() == 2) {
            // 已支付
            holder.status.setText("已支付");
            // Paid orders split three ways. With no steward id, the row shows only a waiting
            // message. With a steward but no trip id, it shows only a call button plus the steward
            // section. With a trip id, it shows call and view-trip buttons, with the outing
            // section in place of the steward section.
            if(TextUtils.isEmpty(item.getStewardId())){
                // 尚未分配管家
                holder.tv_left.setText("正在为您分配管家…");
                // Clearing the background and the click listener makes the left button read as
                // plain text; status 6 uses the same display.
                holder.tv_left.setBackground(null);
                holder.tv_right.setVisibility(View.GONE);
                holder.layout_steward.setVisibility(View.GONE);
                holder.ratingbar_layout.setVisibility(View.GONE);
                holder.tv_left.setOnClickListener(null);
            }else{
                if (TextUtils.isEmpty(item.getTripGuid())) {
                    // 无行程
                    holder.tv_right.setVisibility(View.GONE);
                    holder.tv_left.setText("呼叫管家");
                    holder.layout_out_info.setVisibility(View.GONE);
                    holder.ratingbar_layout.setVisibility(View.GONE);

                    holder.tv_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onCall(item);
                        }
                    });
                } else {
                    holder.tv_left.setText("呼叫管家");
                    holder.tv_right.setText("查看行程");
                    holder.layout_steward.setVisibility(View.GONE);
                    holder.ratingbar_layout.setVisibility(View.GONE);

                    holder.tv_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onCall(item);
                        }
                    });
                    holder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onTrip(item);
                        }
                    });
                }
            }
        } else if (item.getStatus() == 3) {
            // 进行中
            holder.status.setText("进行中");
            // Status 3 is in progress: the view-trip button shows only when a trip id exists, and
            // the outing and rating sections hide in both cases.
            if (TextUtils.isEmpty(item.getTripGuid())) {
                holder.tv_right.setVisibility(View.GONE);
                holder.tv_left.setText("呼叫管家");
                holder.ratingbar_layout.setVisibility(View.GONE);
            } else {
                holder.tv_left.setText("呼叫管家");
                holder.tv_right.setText("查看行程");
            }

            holder.tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onCall(item);
                }
            });
            // This handler is attached in both branches; when there is no trip id the right button
            // is hidden, so it cannot be tapped.
            holder.tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onTrip(item);
                }
            });

            holder.layout_out_info.setVisibility(View.GONE);
            holder.ratingbar_layout.setVisibility(View.GONE);
        } else if (item.getStatus() == 4) {
            // 待评价
            holder.status.setText("待评价");
            // Status 4 awaits a review: the review button appears only for orders with a trip id,
            // and the right button is always hidden, so an order without a trip shows no buttons.
            if (TextUtils.isEmpty(item.getTripGuid())) {
                holder.tv_left.setVisibility(View.GONE);
            } else {
                holder.tv_left.setText("去评价");
                holder.tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickListener.onComment(item);
                    }
                });
            }
            holder.tv_right.setVisibility(View.GONE);
            holder.layout_out_info.setVisibility(View.GONE);
            holder.ratingbar_layout.setVisibility(View.GONE);
        } else if (item.getStatus() == 5) {
            // 已完成
            holder.status.setText("已完成");
            // Status 5 is completed: both buttons and the outing section hide, while the steward
            // and rating sections stay visible from the default state.
            holder.tv_left.setVisibility(View.GONE);
            holder.tv_right.setVisibility(View.GONE);
            holder.layout_out_info.setVisibility(View.GONE);
            holder.comment_ratingbar.setRating(item.getEvaluateScore());

            // Maps a score of 1 to 5 onto a satisfaction label, from very satisfied for 5 down to
            // very poor for 1; for example, a score of 4 shows "satisfied".
            if (item.getEvaluateScore() == 5) {
                holder.steward_service_level.setText("非常满意");
            } else if (item.getEvaluateScore() == 4) {
                holder.steward_service_level.setText("满意");
            } else if (item.getEvaluateScore() == 3) {
                holder.steward_service_level.setText("一般");
            } else if (item.getEvaluateScore() == 2) {
                holder.steward_service_level.setText("较差");
            } else if (item.getEvaluateScore() == 1) {
                holder.steward_service_level.setText("很差");
            }
        }else if (item.getStatus() == 6) {
            // 已支付，寻找管家中
            holder.status.setText("已支付");
            // Status 6 is paid while a steward is still being found; it mirrors the no-steward
            // case of status 2.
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
     * Holds a row's child views so reused rows skip findViewById; one instance is stored as each
     * row's tag.
     */
    class ViewHolder {
        TextView title;
        TextView out_data;
        TextView out_count;
        TextView stewardName;
        TextView steward_service_score;
        TextView steward_service_level;
        TextView project_price;

        TextView status;
        TextView tv_left;
        TextView tv_right;

        RatingBar comment_ratingbar;

        LinearLayout layout_out_info;
        LinearLayout layout_steward;
        LinearLayout ratingbar_layout;
    }

    public OnButtonClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnButtonClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
