/*
 * Previews an image whose Uri arrives in the launch extras and lets the user go back or continue
 * to MainShare2Ac. initView binds the views, initData loads the Uri into phoneImage with Glide,
 * and initEvent wires the two buttons. Continuing finishes this screen and passes uri, name and
 * ckl on from the original extras. Going back, by the button or by the back key, returns RESULT_OK
 * with an empty Intent.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

public class MainShare1Ac extends  BaseAc implements View.OnClickListener{

	Context context;
	//手机图片
	ImageView phoneImage;
	
	ImageView backButton;
	ImageView okButton;
	final int defaultValue = 100;
	@Override
	public void initTitleBar() {
		
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void initView() {
		getTintManager().setStatusBarTintEnabled(false);
		getTintManager().setNavigationBarTintEnabled(false);
		setStatusBarDarMode(false);
		setContentView(R.layout.ac_main_share1);
		phoneImage = (ImageView) findViewById(R.id.iv_phone);
		backButton = (ImageView) findViewById(R.id.iv_back);
		okButton =(ImageView) findViewById(R.id.iv_ok);
		context = this;
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		// Read under "uri", the same key the ok button forwards.
		Uri uri = bundle.getParcelable("uri");
		
		Glide.with(context).load(uri).into(phoneImage);
		
	}

	@Override
	public void initEvent() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();       
				setResult(RESULT_OK, intent);    
				//关闭Activity   
				finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads this screen's extras again instead of keeping them; name and ckl are
				// passed through as they are, so a missing value stays null.
				finish();
				Bundle bundle = new Bundle();
				bundle.putParcelable("uri", getIntent().getExtras().getParcelable("uri"));
				bundle.putString("name", getIntent().getExtras().getString("name"));
				bundle.putString("ckl", getIntent().getExtras().getString("ckl"));
				forward(MainShare2Ac.class,bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onSuccessResultHttpData(int id, Object resultData) {
		super.onSuccessResultHttpData(id, resultData);
	}
	
	@Override
	public void onResponsFailed(int id, HttpErrorInfo error) {
		super.onResponsFailed(id, error);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

}
