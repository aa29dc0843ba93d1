/*
 * Shows the band resource list, with each row's look depending on what is stored locally in Realm.
 * For every row getView queries Realm for saved HandringSelectDto records of the same type and, if
 * any exist, switches the row to its downloaded text and icons. The row image comes from
 * getHandringImage through ImageLoader, and restore refills the same list and redraws.
 */
package com.mimevan.handring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.HandringSelectDto;

import io.realm.Realm;

import java.util.List;

public class HandringSelectAdapter extends android.widget.BaseAdapter {

    private Context context;
    private List<HandringSelectDto> list;

    private LayoutInflater inflater;
    private int itemCount;
    private Realm realm;

    public HandringSelectAdapter(Context context, List<HandringSelectDto> list, Realm realm) {
        this.itemCount = 3;
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.realm = realm;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }


    /**
     * 刷新列表
     *
     * @param datas 需要显示的数据集
     */
    public void restore(List<HandringSelectDto> datas) {
        list.clear();
        this.list.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // List.get throws for a position outside the list instead of returning null.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmptyHolder holder;
        holder = new EmptyHolder();
        // A new row is inflated on every call and convertView is never reused, so each redraw runs
        // a fresh Realm query per row.
        convertView = inflater.inflate(R.layout.item_handring_list_cell, null);
        //查询本地已保存的同类型数据
        List<HandringSelectDto> dtos = realm.where(HandringSelectDto.class).equalTo("type", list.get(position).getType()).findAll();
        TextView textView = convertView.findViewById(R.id.tv_resource);
        ImageView iv = convertView.findViewById(R.id.iv_resouce);
        ImageView ivAdd = convertView.findViewById(R.id.iv_add);
        LinearLayout ll = convertView.findViewById(R.id.ll_left);
        // Rows with no saved record of this type keep the layout's default text and images.
        if (dtos != null && dtos.size() > 0) {
            textView.setText(context.getString(R.string.resourcedowned));
            iv.setBackgroundResource(R.drawable.hand_delete);
            ll.setBackgroundResource(R.drawable.hand_down);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getHandringImage(), ivAdd, DisplayOptions.getOptions(-1, true, true));

        return convertView;
    }

    public void addItemNum(int val) {
        this.itemCount = val;
    }

    class EmptyHolder {

    }

}
