/*
 * Backs a grid of comment image tiles, one per LocalImageInfo in a list the caller owns; an entry
 * whose id is negative is drawn as an add tile instead of a picture. The constructor sizes every
 * tile once from the screen width, and getView reuses recycled tiles through ViewHolder, resetting
 * their visibilities on each bind. Taps are not acted on here: the thumbnail, delete and add icons
 * each look up the entry at the bound position and hand it to the matching listener, so the caller
 * decides what re-upload, delete and add do, and must call notifyDataSetChanged after changing the
 * list.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.model.LocalImageInfo;

import java.util.List;

public class CommentImgAdapter extends BaseAdapter {

    private static final String TAG = "CommentImgAdapter";
    private static final boolean DEBUG = true;
    private Context context;
    private List<LocalImageInfo> data;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private OnAddClickListener onAddClickListener;
    private OnDelClickListener onDelClickListener;
    private OnReUploadClickListener onReUploadClickListener;

    public CommentImgAdapter(Context context, List<LocalImageInfo> data) {
        super();
        this.context = context;
        this.data = data;
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Four tiles share the screen width after a 70-pixel allowance, using integer division; on
        // a 1080-pixel-wide screen this gives (1080 - 70) / 4 = 252 pixels.
        thumbnailWidth = (dm.widthPixels - 70) / 4;
        // Height is three quarters of the width, so a 252-pixel tile is 252 * 3 / 4 = 189 pixels
        // tall.
        thumbnailHeight = thumbnailWidth * 3 / 4;
    }

    public List<LocalImageInfo> getData() {
        return data;
    }

    /**
     * Only swaps the list reference; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setData(List<LocalImageInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position goes straight to List.get
        // with no range check.
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LocalImageInfo localImageInfo = data.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_pic, null);
            holder.deleteImageView = convertView.findViewById(R.id.img_del);
            holder.thumbImageView = convertView.findViewById(R.id.img_thumb);
            holder.addImageView = convertView.findViewById(R.id.img_add);

            // Sizes are applied only when a view is inflated; since every tile has the same size,
            // recycled views keep them.
            holder.thumbImageView.getLayoutParams().width = thumbnailWidth;
            holder.thumbImageView.getLayoutParams().height = thumbnailHeight;

            holder.addImageView.getLayoutParams().width = thumbnailWidth;
            holder.addImageView.getLayoutParams().height = thumbnailHeight;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A negative id marks the add placeholder, which has no delete icon and shows the add
        // image in place of a thumbnail.
        if (localImageInfo.get_id() < 0) {

            holder.deleteImageView.setVisibility(View.GONE);
            holder.thumbImageView.setTag(null);
            // getCount includes the placeholder, so five pictures plus the placeholder give a
            // count of 6 and the whole add tile is hidden, leaving no add button to tap.
            if (getCount() >= 6) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                holder.thumbImageView.setVisibility(View.GONE);
                holder.addImageView.setVisibility(View.VISIBLE);
            }

        } else {

            // A recycled view may previously have been the add tile, so the tile's and all three
            // child visibilities are reset here.
            convertView.setVisibility(View.VISIBLE);
            holder.deleteImageView.setVisibility(View.VISIBLE);
            holder.thumbImageView.setVisibility(View.VISIBLE);
            holder.addImageView.setVisibility(View.GONE);

            if (DEBUG) {
                Log.d(TAG, "thumbImageView tag:" + holder.thumbImageView.getTag());
            }

            // Failed uploads show a bundled error drawable through a res URI built from its
            // resource id; every other picture loads the local file at getPath().
            if (localImageInfo.isFailed()) {
                holder.thumbImageView.setImageURI(new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.img_upload_failed))
                        .build());
            } else {
                holder.thumbImageView.setImageURI(new Uri.Builder().scheme("file")
                        .path(localImageInfo.getPath())
                        .build());
            }

        }

        // Listeners are rebound on every call because a recycled view still holds the previous
        // row's position. Each one re-reads data.get(position) at click time, so it reports
        // whatever entry sits at that index when tapped.
        holder.thumbImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DEBUG) {
                    Log.v(TAG, "--- onClick() reupload position :" + position);
                }

                LocalImageInfo clickedInfo = data.get(position);
                // Any picture tile, failed or not, reaches onReUploadClick, since only the
                // placeholder hides the thumbnail; with no listener set the tap does nothing.
                if (onReUploadClickListener != null) {
                    onReUploadClickListener.onReUploadClick(clickedInfo);
                }
            }
        });

        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DEBUG) {
                    Log.v(TAG, "--- onClick() delete position :" + position);
                }

                LocalImageInfo clickedInfo = data.get(position);
                if (onDelClickListener != null) {
                    onDelClickListener.onDelClick(clickedInfo);
                }
            }

        });

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (DEBUG) {
                    Log.v(TAG, "--- onClick() add position :" + position);
                }

                LocalImageInfo clickedInfo = data.get(position);
                // The id is checked again so that only the placeholder entry reaches onAddClick.
                if (clickedInfo.get_id() < 0) {
                    if (DEBUG) {
                        Log.v(TAG, "--- add new_icon image ");
                    }
                    if (onAddClickListener != null) {
                        onAddClickListener.onAddClick(clickedInfo);
                    }

                }
            }
        };

        holder.addImageView.setOnClickListener(listener);

        return convertView;
    }

    public OnAddClickListener getOnAddClickListener() {
        return onAddClickListener;
    }

    public OnReUploadClickListener getOnReUploadClickListener() {
        return onReUploadClickListener;
    }

    public void setOnReUploadClickListener(OnReUploadClickListener onReUploadClickListener) {
        this.onReUploadClickListener = onReUploadClickListener;
    }

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    public OnDelClickListener getOnDelClickListener() {
        return onDelClickListener;
    }

    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    public interface OnReUploadClickListener {
        void onReUploadClick(LocalImageInfo localImageInfo);
    }

    public interface OnAddClickListener {
        void onAddClick(LocalImageInfo localImageInfo);
    }

    public interface OnDelClickListener {
        void onDelClick(LocalImageInfo localImageInfo);
    }

    /**
     * Caches the three child views found at inflation so that recycled tiles skip findViewById.
     */
    public class ViewHolder {
        SimpleDraweeView thumbImageView;
        ImageView addImageView;
        ImageView deleteImageView;
    }
}
