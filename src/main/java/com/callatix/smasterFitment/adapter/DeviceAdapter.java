/*
 * Adapts a list of devices to ListView rows, each showing the device name and a state label. The
 * caller owns the list: updateList swaps the reference and asks the view to redraw. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag.
 */
package com.callatix.smasterFitment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;

import java.util.ArrayList;

/**
 * 设备列表：每行显示灯的名称和状态 (0 连接中, 1 在线, 2 离线)
 */
public class DeviceAdapter extends BaseAdapter {

    private ArrayList<DeviceInfoCache> list;
    private Context con;

    public DeviceAdapter(ArrayList<DeviceInfoCache> list, Context con) {
        this.list = list;
        this.con = con;
    }

    /**
     * Keeps the given reference rather than copying the items, so later changes to that list show
     * up on the next redraw.
     */
    public void updateList(ArrayList<DeviceInfoCache> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its two text views are looked up once; recycled rows get them
        // back from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(con).inflate(R.layout.item_device_adapter, viewGroup, false);
            holder = new ViewHolder();
            holder.m_tvName = (TextView) convertView.findViewById(R.id.tvDeviceName);
            holder.m_tvState = (TextView) convertView.findViewById(R.id.tvDeviceState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceInfoCache device = list.get(i);
        holder.m_tvName.setText(device.getName());
        // Only the two BaseVolume constants are matched; any other value shows the connecting
        // label.
        switch (device.getOnLine()) {
            case BaseVolume.DEVICE_ON_LINE:
                holder.m_tvState.setText(R.string.device_state_online);
                break;
            case BaseVolume.DEVICE_NOT_LINE:
                holder.m_tvState.setText(R.string.device_state_offline);
                break;
            default:
                holder.m_tvState.setText(R.string.device_state_connecting);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView m_tvName;
        private TextView m_tvState;
    }
}
