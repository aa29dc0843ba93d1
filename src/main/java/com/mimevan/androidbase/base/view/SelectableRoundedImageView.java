/*
 * A plain ImageView subclass with only the layout-inflation constructor, so it is meant to be
 * named in XML rather than built from a Context alone.
 */
package com.mimevan.androidbase.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The round head image of the screens.
 */
public class SelectableRoundedImageView extends ImageView {
    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
