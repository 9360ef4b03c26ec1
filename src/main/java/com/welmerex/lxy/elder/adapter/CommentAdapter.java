/*
 * Binds a list of CommentTag values into tag cells and marks at most one cell selected by its
 * index. Each call to getView writes the tag text and sets the View selected state from that
 * index. setSelected only stores the index, so the caller must redraw the grid for a new choice to
 * show.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.module.CommentTag;

import java.util.List;

/**
 * Grid of score tags of which one can be highlighted as chosen.
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<CommentTag> data;
    /**
     * -1 means no cell is highlighted.
     */
    private int selectedPos = -1;

    public CommentAdapter(Context context, List<CommentTag> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only stores the index and does not call notifyDataSetChanged. Any index outside 0..count-1,
     * such as -1, leaves every cell unselected.
     */
    public void setSelected(int position) {
        this.selectedPos = position;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty grid.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tag;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_tag, null);
        }
        // No holder is kept in the tag, so the lookup runs on every bind.
        tag = convertView.findViewById(R.id.tag);
        tag.setText(data.get(position).getTag());
        // Set on every bind, so a recycled cell loses its old highlight; with selectedPos 2, only
        // position 2 is selected.
        tag.setSelected(position == selectedPos);
        return convertView;
    }
}
