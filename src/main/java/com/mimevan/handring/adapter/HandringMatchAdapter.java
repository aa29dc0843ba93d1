/*
 * Lists BLE devices for matching in a ListView, each row showing name and MAC plus a band icon
 * that follows BleManager's live connection state. setSelectPosition picks one row to highlight
 * and also recolors the band button given to the first constructor. addDevice, removeDevice and
 * the clear methods edit the list in place without redrawing, so callers call notifyDataSetChanged
 * afterwards, while restore and setSelectPosition redraw themselves. Devices are matched by
 * BleDevice.getKey rather than by object identity.
 */
package com.mimevan.handring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.mimevan.handring.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class HandringMatchAdapter extends android.widget.BaseAdapter {

    // 上下文
    private Context context;
    // 设备数据
    private List<BleDevice> bleDeviceList;
    private Button btn_band;
    // 视图创建器
    private LayoutInflater inflater;
    // 设备点击监听器
    private DeviceClickListener mListener;
    private int itemCount;
    /**
     * -1 means no row is selected.
     */
    private int defaultSelection = -1;
    private Realm realm;

    /**
     * Starts with an empty list of its own and keeps btn_band so the selected row can recolor it.
     */
    public HandringMatchAdapter(Context context, Button btn_band) {
        this.itemCount = 3;
        this.context = context;
        this.btn_band = btn_band;
        this.bleDeviceList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Uses the caller's list directly, so changes made to it outside show on the next redraw;
     * btn_band stays null, so selection only colors the row.
     */
    public HandringMatchAdapter(Context context, List<BleDevice> bleDeviceList, Realm realm) {
        this.itemCount = 3;
        this.bleDeviceList = bleDeviceList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.realm = realm;
    }

    @Override
    public int getCount() {
        return bleDeviceList == null ? 0 : bleDeviceList.size();
    }

    /**
     * 刷新列表
     *
     * @param datas 需要显示的数据集
     */
    public void restore(List<BleDevice> datas) {
        // Copies into the existing list rather than replacing it, so a list passed to the
        // constructor stays the one shown.
        bleDeviceList.clear();
        bleDeviceList.addAll(datas);
        this.notifyDataSetChanged();
    }

    @Override
    public BleDevice getItem(int position) {
        // Positions past the end give null, which getView treats as a row with no text or icon
        // change.
        return position >= bleDeviceList.size() ? null : bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view keeps its holder in the tag; a new one is inflated and its holder stored
        // there.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_hand_match, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.nameView = convertView.findViewById(R.id.tv_hand_name);
            holder.container = convertView.findViewById(R.id.ll_hand);
            holder.bandIcon = convertView.findViewById(R.id.iv_band);

        }

        BleDevice device = this.getItem(position);
        if (device != null) {
            boolean isConnected = BleManager.getInstance().isConnected(device);
            String name = device.getName();
            String mac = device.getMac();
            holder.nameView.setText(name + " " + mac);
            if (isConnected){
                holder.bandIcon.setImageResource(R.drawable.band);
            }else {
                holder.bandIcon.setImageResource(R.drawable.band_match);
            }
        }
        // The background is set in both branches because a recycled view may still carry the
        // selection color.
        if (position == defaultSelection) {
            if (btn_band != null) {
                btn_band.setBackgroundResource(R.color.button_select);
            }
            convertView.setBackgroundResource(R.color.list_select);
        } else {
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    /**
     * 添加设备
     *
     * @param device 设备
     */
    public void addDevice(BleDevice device) {
        // Removing any device with the same key first makes adding move it to the end instead of
        // duplicating it.
        removeDevice(device);
        bleDeviceList.add(device);
    }

    /**
     * 删除设备
     *
     * @param device 设备
     */
    public void removeDevice(BleDevice device) {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            BleDevice bleDevice = bleDeviceList.get(i);
            if (device.getKey().equals(bleDevice.getKey())) {
                bleDeviceList.remove(i);
            }
        }
    }

    /**
     * 清理已连接设备
     */
    public void clearConnectedDevice() {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            BleDevice bleDevice = bleDeviceList.get(i);
            if (BleManager.getInstance().isConnected(bleDevice)) {
                bleDeviceList.remove(i);
                // Stepping back re-checks the item that shifted into slot i; with [A, B] both
                // connected, A is removed, i returns to 0 and B is then checked.
                i--;
            }
        }
    }

    /**
     * 清理扫描设备
     */
    public void clearScanDevice() {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            BleDevice bleDevice = bleDeviceList.get(i);
            if (!BleManager.getInstance().isConnected(bleDevice)) {
                bleDeviceList.remove(i);
                i--;
            }
        }
    }

    /**
     * 清理设备
     */
    public void clear() {
        // The two passes together remove every device, connected or not, judged by BleManager at
        // call time.
        clearConnectedDevice();
        clearScanDevice();
    }

    class ViewHolder {
        ImageView bandIcon;
        TextView nameView;
        LinearLayout container;
    }

    /**
     * 设置设备点击事件
     */
    public void setOnDeviceClickListener(DeviceClickListener listener) {
        this.mListener = listener;
    }

    public interface DeviceClickListener {
    }

    public void setSelectPosition(int position) {
        // Accepts 0 through size inclusive; with three devices 0 to 3 are stored and anything else
        // is ignored without a redraw.
        if (position >= 0 && position <= bleDeviceList.size()) {
            this.defaultSelection = position;
            notifyDataSetChanged();
        }
    }
}
