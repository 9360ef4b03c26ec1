/*
 * Adapts a list of hot search words to grid cells that each hold one TextView. getItem returns the
 * word itself, so a click handler can use it directly.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.lxy.elder.R;

import java.util.List;

/**
 * Grid of hot search words; each cell shows one word and getItem returns that word.
 */
public class HotSearchAdapter extends BaseAdapter {

    private List<String> words;
    private LayoutInflater inflater;

    public HotSearchAdapter(Context context, List<String> words) {
        this.words = words;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null word list counts as empty.
        return words == null ? 0 : words.size();
    }

    @Override
    public String getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the cell layout's own
            // params while the grid does the attaching.
            convertView = inflater.inflate(R.layout.item_hot_search, parent, false);
        }
        // No holder is cached, so the text view is looked up again on each bind.
        textView = convertView.findViewById(R.id.hot_word);
        textView.setText(getItem(position));
        return convertView;
    }
}
