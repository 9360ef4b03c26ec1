/*
 * Lists a project's group departures as tiles showing date, weekday and price, with one
 * highlighted selection. The caller sets the highlighted position with setSelected and the total
 * group count with setTuanQiSize; neither call, nor setData, notifies the view, so the caller
 * refreshes the list afterwards. When the count exceeds six, the tile at position 5 shows a "more"
 * label instead of its departure. The adapter keeps the caller's list reference rather than a
 * copy.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradedor.net.pension.net.model.ProjectBean;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.tool.TimeUtil;

import java.util.List;

public class TuanQiAdapter extends BaseAdapter {

    private static final String TAG = "TuanQiAdapter";
    private static final boolean DEBUG = true;

    private List<ProjectBean.Group> data;
    private Context context;

    /**
     * A value of -1 means no tile is highlighted, since positions start at 0.
     */
    private int selectedPos = -1;
    /**
     * The total group count getView uses to decide whether position 5 becomes the "more" tile; it
     * is set separately from the list.
     */
    private int tuanQiSize;

    public TuanQiAdapter(Context context, List<ProjectBean.Group> data) {
        this.context = context;
        this.data = data;
    }

    public List<ProjectBean.Group> getData() {
        return data;
    }


    /**
     * 设置选择的item   0,1,2...
     *
     * @param position
     */
    public void setSelected(int position) {
        this.selectedPos = position;
    }

    public void setTuanQiSize(int size) {
        this.tuanQiSize = size;
    }

    public void setData(List<ProjectBean.Group> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list yields null; otherwise an out-of-range position throws.
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView date;
        TextView dayWeek;
        TextView price;
        TextView tv_more;
        LinearLayout layout_item;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Reads the list directly, so data must be non-null whenever the list view asks for a
        // view.
        ProjectBean.Group group = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_tuan_qi, null);
            holder.date = convertView.findViewById(R.id.date);
            holder.dayWeek = convertView.findViewById(R.id.dayWeek);
            holder.price = convertView.findViewById(R.id.price);
            holder.tv_more = convertView.findViewById(R.id.tv_more);
            holder.layout_item = convertView.findViewById(R.id.layout_item);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception from converting the start timestamp shows the placeholder "xx-xx" instead.
        try {
            holder.date.setText(TimeUtil.stampToDate(group.getStartDate()));
        } catch (Exception e) {
            holder.date.setText("xx-xx");
        }
        holder.dayWeek.setText(group.getDayWeek());
        // The price's String.valueOf text follows a yen sign and a space.
        holder.price.setText("¥ " + String.valueOf(group.getProPrice()));


        // With six or fewer groups every tile shows normally. With more, position 5 hides its
        // content and shows tv_more, so ten groups give five dates and then the more label in the
        // sixth slot.
        if (tuanQiSize <= 6) {
            holder.layout_item.setVisibility(View.VISIBLE);
            holder.tv_more.setVisibility(View.GONE);
        } else {
            if (position == 5) {
                holder.layout_item.setVisibility(View.GONE);
                holder.tv_more.setVisibility(View.VISIBLE);
            } else {
                holder.layout_item.setVisibility(View.VISIBLE);
                holder.tv_more.setVisibility(View.GONE);
            }
        }


        // The background is set on every bind, so a recycled row returns to the plain border when
        // it isn't the selected position.
        if (position == selectedPos) {
            holder.layout_item.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_lightgreen_stroke_green_corner_2));
        } else {
            holder.layout_item.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_white_stroke_graycc_corner_2));
        }


        return convertView;
    }
}
