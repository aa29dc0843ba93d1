/*
 * Shows the outcome of a fight from the fightInfo map passed by MainFightAc. initView reads the
 * map and fills in the result banner, the score, both power values and both players' avatars,
 * names and levels. initData then animates the skin progress bar from the old rate towards the new
 * one and relies on fightInfo and skinProgress set in initView. Most keys are read without null
 * checks, so the map must carry record, recordAdd, currentScore, sumScore, power, rivalPower,
 * newUserLevel, rivalUserCode, rivalUserLevel, userHistoryRate, levelUp, and newRate whenever
 * levelUp is 1, 0 or -1.
 */
package com.mimevan.handring.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Map;

public class MainFightResultAc extends BaseAc implements View.OnClickListener{

	ImageView backButton;
	ImageView headImage;
	ImageView myHeadImage;
	ImageView rivalHeadImage;
	
	
	TextView rivalLevelText;
	TextView myLevelText;
	TextView myNameText;
	TextView rivalNameText;
	
	//得分
	TextView scoreText;
	TextView sumScoreText;
	
	TextView rivalPowerText;
	TextView powerText;
	
	//进度条
	ProgressBar skinProgress;
	
	Map fightInfo;
	
	
	@Override
	public void initTitleBar() {
		setBackButton();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void initView() {
		getTintManager().setStatusBarTintEnabled(false);
		getTintManager().setNavigationBarTintEnabled(false);
		setStatusBarDarMode(false);
		setContentView(R.layout.ac_main_fight_result);
		backButton = (ImageView) findViewById(R.id.iv_back);
		headImage = (ImageView) findViewById(R.id.iv_headimage);
		myHeadImage = (ImageView) findViewById(R.id.headimage1);
		rivalHeadImage = (ImageView) findViewById(R.id.headimage2);
		sumScoreText = (TextView) findViewById(R.id.tv_sumscore);
		rivalPowerText = (TextView) findViewById(R.id.rival_power);
		powerText = (TextView) findViewById(R.id.tv_power);
		
		skinProgress = (ProgressBar) findViewById(R.id.pb_skin);
		scoreText = (TextView) findViewById(R.id.tv_score);
		
		myNameText = (TextView) findViewById(R.id.my_name);
		myLevelText = (TextView) findViewById(R.id.my_level);
		myLevelText = (TextView) findViewById(R.id.my_level);
		rivalNameText = (TextView) findViewById(R.id.rival_name);
		rivalLevelText = (TextView) findViewById(R.id.rival_level);
		
		// One font from assets is shared by the three number fields.
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "chakala.ttf");
		powerText.setTypeface(fontFace);
		rivalPowerText.setTypeface(fontFace);
		scoreText.setTypeface(fontFace);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		fightInfo = (Map) bundle.getSerializable("fightInfo");
		
		
		// Unboxing casts: a missing key throws NullPointerException and a non-Integer value throws
		// ClassCastException; the same holds for currentScore, sumScore and levelUp.
		int record = (Integer) fightInfo.get("record");
		
		String recordAdd = fightInfo.get("recordAdd").toString();
		
		scoreText.setText(recordAdd);
		
		// record values 1, 0 and -1 each pick one of three banners. With 1 the score keeps the
		// layout's color, 0 turns it black and -1 turns it blue. Any other value leaves both the
		// banner and the color unchanged.
		if (record == 1) {
			headImage.setBackgroundResource(R.drawable.fight_r1);
		}
		else if (record == 0) {
			headImage.setBackgroundResource(R.drawable.fight_r2);
			scoreText.setTextColor(Color.parseColor("#000000"));
			
		}
		else if (record == -1) {
			headImage.setBackgroundResource(R.drawable.fight_r3);
			scoreText.setTextColor(Color.parseColor("#1D8EC1"));
		}
		
		int sum = (Integer) fightInfo.get("currentScore");
		int total = (Integer) fightInfo.get("sumScore");
		// Shown as current over total, so 35 and 100 give "35 / 100".
		sumScoreText.setText(sum+" / " + total);
		
		//战斗力
		powerText.setText(fightInfo.get("power").toString());
		rivalPowerText.setText(fightInfo.get("rivalPower").toString());
		
		Map user = (Map) fightInfo.get("user");
		if (user != null) {
			// myNameText is set only inside this headImage check.
			if (user.get("headImage") != null) {
				ImageLoader.getInstance().displayImage(user.get("headImage").toString(), myHeadImage, DisplayOptions.getOptions(-1, true, true));
				myNameText.setText(user.get("name").toString());
			}
		}
		Map newLevel = (Map) fightInfo.get("newUserLevel");
		// newUserLevel must be present; its code and name form the label, so code 3 and name N
		// give "3级N".
		myLevelText.setText(newLevel.get("code").toString() + "级" + newLevel.get("name").toString());
		
		Map rivalUser = (Map) fightInfo.get("rivalUser");
		if (rivalUser != null) {
			if (rivalUser.get("headImage") != null && StringUtils.isValid(rivalUser.get("headImage").toString())) {
				ImageLoader.getInstance().displayImage(rivalUser.get("headImage").toString(), rivalHeadImage, DisplayOptions.getOptions(-1, true, true));
			}
			rivalNameText.setText(rivalUser.get("name").toString());
		}
		rivalLevelText.setText(fightInfo.get("rivalUserCode").toString() + "级" + fightInfo.get("rivalUserLevel").toString());
	}

	@Override
	public void initData() {
		//设置初始进度
		skinProgress.setProgress((int) (Double.parseDouble(fightInfo.get("userHistoryRate").toString()) * 100));
		
		// With 1 the bar animates from the old rate up to 100 and from 0 to the new rate. With 0
		// and -1 it goes straight from the old rate to the new one. Any other value keeps only the
		// initial setProgress.
		int levelUp = (Integer) fightInfo.get("levelUp");
		if (levelUp == 1) {
			//升级
			animateProgress(skinProgress, 
					(int) (Double.parseDouble(fightInfo.get("userHistoryRate").toString()) * 100),
					100);
			animateProgress(skinProgress, 0,
					(int) (Double.parseDouble(fightInfo.get("newRate").toString()) * 100));
		}
		else if (levelUp == 0) {
			//不变
			animateProgress(skinProgress, 
					(int) (Double.parseDouble(fightInfo.get("userHistoryRate").toString()) * 100),
					(int) (Double.parseDouble(fightInfo.get("newRate").toString()) * 100));

		}
		else if (levelUp == -1) {
			//降级
			animateProgress(skinProgress, 
					(int) (Double.parseDouble(fightInfo.get("userHistoryRate").toString()) * 100),
					(int) (Double.parseDouble(fightInfo.get("newRate").toString()) * 100));
		}
	}
	
	/**
	 * Counts in ints from start to end over 2 seconds and writes each value into the bar. When
	 * start is above end it counts down, for example from 80 to 30 after a drop.
	 */
	private void animateProgress(final ProgressBar progressBar,int start, int end) {

			// 这是个数字变换器，它能根据起始值和结束值，再根据一个比例因子，计算出每一个点的值，利用这些值来完成动画
			ValueAnimator va = ValueAnimator.ofInt(start,end).setDuration(2000);
			// 添加一个监听器，监听数字变换器每一个点的变化
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					progressBar.setProgress((Integer) animation.getAnimatedValue());
				}
			});
			va.start();
	}

	@Override
	public void initEvent() {
		// The back button only closes this screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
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

}
