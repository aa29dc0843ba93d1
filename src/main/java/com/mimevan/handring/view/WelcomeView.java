/*
 * An ImageView that center-crops its image, takes its size from the given container and adds
 * itself to that container when constructed.
 */
package com.mimevan.handring.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 欢迎页面图片控件
 */
@SuppressLint("AppCompatCustomView")
public class WelcomeView extends ImageView {
    private Context context;
    private ViewGroup webControl;

    public WelcomeView(Context context,ViewGroup viewGroup) {
        super(context);
        this.context=context;
        this.webControl=viewGroup;
        // Sizing happens before the view is added; the container must already have layout params
        // or the copy fails.
        initView();
        viewGroup.addView(this);
    }

    private void initView() {
        setScaleType(ScaleType.CENTER_CROP);
        // Copies the container's width and height, so it is sized like the container.
        setLayoutParams(new ViewGroup.LayoutParams(webControl.getLayoutParams()));
    }


}
