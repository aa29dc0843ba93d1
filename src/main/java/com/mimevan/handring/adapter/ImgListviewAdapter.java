/*
 * Thumbnail list of scanned pages, each row loading its ScanItem's enhanced image from file with
 * Glide. The row whose index is in selectposition gets the item_select_img frame and all others a
 * white background. Neither setSelectposition nor setList redraws, so callers call
 * notifyDataSetChanged after changing either.
 */
package com.mimevan.handring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mimevan.handring.R;
import com.mimevan.handring.storage.ScanItem;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;

import java.util.List;

public class ImgListviewAdapter extends android.widget.BaseAdapter {


    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is framed before any selection is made.
     */
    private int selectposition = 0;
    private List<ScanItem> list;
    private Context context;

    public ImgListviewAdapter(Context context, List<ScanItem> result) {
        this.list = result;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // list must be non-null; the constructor and setList store whatever they are given.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImgViewHolder imgViewHolder = null;
        // A new row gets a holder stored in its tag; a recycled row reads it back instead of
        // searching its views again.
        if (convertView == null) {
            imgViewHolder = new ImgViewHolder();
            convertView = inflater.inflate(R.layout.item_imgview, null);
            imgViewHolder.imageView = convertView.findViewById(R.id.iv_img);
            imgViewHolder.container = convertView.findViewById(R.id.ll_llimg);

            convertView.setTag(imgViewHolder);

        } else {
            imgViewHolder = (ImgViewHolder) convertView.getTag();
        }
        // Both branches set the background because a recycled row may still show the frame of
        // another position.
        if (selectposition == position){
            imgViewHolder.container.setBackgroundResource(R.drawable.item_select_img);
        }else {
            imgViewHolder.container.setBackgroundResource(R.color.white);
        }
        displayScan(imgViewHolder, list.get(position).getEnhancedImage());
        return convertView;

    }


    public List<ScanItem> getList() {
        return list;
    }

    public void setList(List<ScanItem> list) {
        this.list = list;
    }

    public int getSelectposition() {
        return selectposition;
    }

    public void setSelectposition(int selectposition) {
        this.selectposition = selectposition;
    }

    class ImgViewHolder {
        ImageView imageView;
        LinearLayout container;
    }

    /**
     * The image is forced visible, then loaded from the scan's absolute file path; the same
     * default_error image shows while loading and when the file cannot be read.
     */
    private void displayScan(ImgViewHolder viewHolder, Scan scan) {
        viewHolder.imageView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(scan.getAbsolutePath(context))
                .placeholder(R.mipmap.default_error)
                .error(R.mipmap.default_error)
                .into(viewHolder.imageView);
    }


}
