/*
 * Builds a full-screen popup that plays a GIF loading animation and can be toggled against a
 * parent view. The constructor inflates the layout, loads the GIF, and sets size, focus,
 * background and animation once. toggle then shows the popup at the top of the parent, or
 * dismisses it if it is already showing.
 */
package com.mimevan.handring.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.handring.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingPopup extends PopupWindow {
	private Context context;
	private View rootView;
	private GifImageView loadingImage;
	
	public LoadingPopup(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context=activity;
		rootView = inflater.inflate(R.layout.view_main_finding, null);
		loadingImage=(GifImageView) rootView.findViewById(R.id.iv_loading);
		// If the GIF resource cannot be decoded, the exception message is only logged, and the
		// image view keeps whatever the layout gave it.
		try {

			GifDrawable gifFromResource  = new GifDrawable(activity.getResources(),R.drawable.loading);
			loadingImage.setImageDrawable(gifFromResource);
		} catch (Exception e) {
			LogUtils.logInfo(e.getMessage());
		}
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(rootView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.Mypopanimstyle);
		this.update();
	}

	public void toggle(View parent) {
		if (!this.isShowing()) {

			// Each show swaps in the PopupAnimation style, replacing the Mypopanimstyle set in the
			// constructor.
			this.setAnimationStyle(R.style.PopupAnimation);
			this.showAtLocation(parent, Gravity.TOP, 0, 0);
			this.update();
		} else {
			this.dismiss();
		}
	}

}
