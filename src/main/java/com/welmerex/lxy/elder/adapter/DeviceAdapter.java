/*
 * Lists WearableBean devices in item_device rows, each with a name and an unbind button. A device
 * without a name gets a fixed placeholder label. A tap on unbind forwards only the row position to
 * the listener given through setOnUnbindClickListener, which must resolve the device itself.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.bradedor.net.pension.net.model.WearableBean;
import com.welmerex.lxy.elder.R;

public class DeviceAdapter extends BaseCacheListAdapter<WearableBean> {

    private Context context;
    private LayoutInflater inflater;
    private OnUnbindClickListener onUnbindClickListener;

    public DeviceAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_device, null);
            holder.name = contentView.findViewById(R.id.name);
            holder.unbindBtn = contentView.findViewById(R.id.unbindBtn);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        WearableBean ble = getItem(position);
        if (ble != null) {
            // TextUtils.isEmpty counts both a null and an empty name as missing, so either case
            // gets the placeholder label.
            if (!TextUtils.isEmpty(ble.getDeviceName())) {
                holder.name.setText(ble.getDeviceName());
            } else {
                holder.name.setText("无名设备");
            }
        }

        // unBind is called with no null check, so a listener must be set before unbind can be
        // tapped; the position is the one captured at bind time.
        holder.unbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnbindClickListener.unBind(position);
            }
        });


        return contentView;
    }

    public OnUnbindClickListener getOnUnbindClickListener() {
        return onUnbindClickListener;
    }

    public void setOnUnbindClickListener(OnUnbindClickListener onUnbindClickListener) {
        this.onUnbindClickListener = onUnbindClickListener;
    }

    /**
     * Called with the adapter position of the device row whose unbind button was tapped.
     */
    public interface OnUnbindClickListener {
        void unBind(int position);
    }

    class ViewHolder {
        TextView name;
        TextView unbindBtn;
    }

}
