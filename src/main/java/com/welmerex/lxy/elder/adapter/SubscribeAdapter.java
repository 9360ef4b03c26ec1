/*
 * Shows Tag items as selectable tiles and tracks which list positions the user has picked. The
 * adapter holds its own copy of the list, so it sees new tags only through updateData, which also
 * drops every selection. updateSelectData flips one position and redraws, and getView shows the
 * check mark for selected positions. getSelectedTagIds turns the selected positions back into a
 * string of tag guids.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradedor.net.pension.net.model.Tag;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeAdapter extends BaseAdapter {

    private List<Tag> data = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keyed by list position, not by tag id, so updateData clears it. A missing key means
     * unselected.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>();

    public SubscribeAdapter(Context context, List<Tag> data) {
        // Copies the elements into the adapter's own list instead of keeping the caller's
        // reference.
        this.data.clear();
        this.data.addAll(data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(List<Tag> list) {
        data.clear();
        data.addAll(list);
        selectMap.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends each selected tag's guid followed by a comma, so two selections give "a,b," and none
     * gives an empty string. Entries set to false are skipped, and the order follows HashMap key
     * iteration rather than the list.
     */
    public String getSelectedTagIds(){
        String result="";
        for(Integer pos:selectMap.keySet()){
            Boolean selected=selectMap.get(pos);
            if(selected!=null && selected){
                Tag matchTag=getItem(pos);
                if(matchTag!=null){
                    result+=matchTag.getGuid()+",";
                }
            }
        }
        return  result;
    }

    /**
     * A missing or false entry becomes true and a true one becomes false; notifyDataSetChanged
     * then redraws so the check mark follows.
     */
    public void updateSelectData(int pos){
       if(selectMap.get(pos)!=null && selectMap.get(pos)){
           selectMap.put(pos,false);
       }else{
           selectMap.put(pos,true);
       }
        this.notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Tag getItem(int pos) {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return data == null ? null : data.get(pos);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }


    @Override
    public View getView(int pos, View view, ViewGroup group) {

        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_subcribe, null);
            viewHolder = new ViewHolder();
            viewHolder.shadow_view = view.findViewById(R.id.shadowView);
            viewHolder.checkImgview = view.findViewById(R.id.checkImgview);
            viewHolder.item_img = view.findViewById(R.id.item_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // getItem must not return null here, since the model is read without a check.
        Tag model = getItem(pos);
        viewHolder.item_img.setImageURI(Uri.parse(model.getPicUrl() != null ? model.getPicUrl() : ""));
        viewHolder.shadow_view.setText(model.getTagName());

        // Visibility is set both ways so a recycled tile doesn't keep another position's check
        // mark.
        if (selectMap.get(pos) != null && selectMap.get(pos)) {
            viewHolder.checkImgview.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkImgview.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        private TextView shadow_view;
        private ImageView checkImgview;
        private SimpleDraweeView item_img;
    }
}
