/*
 * Plays a timed fight intro and then hands the fight data on to the result screen. initView binds
 * the views, hides the later-stage ones and reads the fightInfo map from the launching Intent.
 * initData fills in the rival details and starts a chain in which each animation's end callback
 * starts the next step: layoutOne fades out, the SPEED icon fades in while both person images
 * slide, a 20 ms ticker fills the chakra progress bar, the roll card fades in, the fight GIF
 * plays, and a delayed message opens the result screen. progressHandler runs the ticker and
 * handler dispatches the stage messages, while the back key is swallowed throughout.
 */
package com.mimevan.handring.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.DisplayUtils;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.view.SelectableRoundedImageView;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.io.Serializable;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainFightAc extends BaseAc implements View.OnClickListener{

	Context context;
	
	//未开始状态，显示一张战斗前roll牌
	LinearLayout layoutOne;
	//开始状态，显示进度条
	LinearLayout layoutTwo;
	//战斗前roll牌
	ImageView imageOne;
	//战斗中人戳球动画图片
	GifImageView fightGifView;
	//战斗中进度条
	ImageView cklProgressImage;
	ImageView personOneImage;
	ImageView personTwoImage;
	ImageView speedImage;
	SelectableRoundedImageView rivalHeadImage;
	TextView cklProgressText;
	
	//推荐用户信息
	TextView rivalNameText;
	TextView rivalLevelText;
	
	//棋力进度条
	FrameLayout progressFrame;
	/**
	 * Taken from cklProgressImage in initView; a ClipDrawable level runs from 0 to 10000, so
	 * progress is used directly as the level and the bar fills in 100 steps of progressStep.
	 */
	ClipDrawable progressClip;
	int progress;
	final int progressStep = 100;
	
	/**
	 * Read from the launch extras under "fightInfo"; initData reads rivalUser, rivalUserCode and
	 * rivalUserLevel from it, and openResult passes the same map on to MainFightResultAc.
	 */
	Map fightInfo;
	
	//战斗图片动画
	GifDrawable fightGifDrawable;
	
	//进度条文本
	String[] loadingTexts = new String[]{"正在积累查克拉....","制作军粮丸....","将手里剑打磨锋利....","戴上护额...","准备全力战斗...."};
	
	
	int stage = 0;
	
	/**
	 * Message codes for handler: msgShowFight starts the roll-card stage, msgOpenResult leaves for
	 * the result screen and msgAdvanceProgress runs one progress step.
	 */
	final int msgShowFight =1;
	final int msgOpenResult = 2;
	final int msgAdvanceProgress = 3;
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
		setContentView(R.layout.ac_main_fight);
		layoutOne = (LinearLayout) findViewById(R.id.ll_one);
		layoutTwo = (LinearLayout) findViewById(R.id.ll_two);
		imageOne = (ImageView) findViewById(R.id.iv_one);
		fightGifView = (GifImageView) findViewById(R.id.iv_two);
		cklProgressImage = (ImageView) findViewById(R.id.iv_ckl_progress);
		personOneImage = (ImageView) findViewById(R.id.iv_person1);
		personTwoImage = (ImageView) findViewById(R.id.iv_person2);
		speedImage = (ImageView) findViewById(R.id.iv_speed);
		cklProgressText = (TextView) findViewById(R.id.tv_ckl_progress);
		
		rivalNameText = (TextView) findViewById(R.id.tv_rivalame);
		rivalLevelText = (TextView) findViewById(R.id.tv_rivallevel);
		progressFrame = (FrameLayout) findViewById(R.id.fl_progress);
		rivalHeadImage = (SelectableRoundedImageView) findViewById(R.id.head_image);
		
		
		//隐藏动态战斗图片，等战斗牌翻开动画完毕后显示
		fightGifView.setVisibility(View.GONE);
		progressFrame.setVisibility(View.INVISIBLE);
		cklProgressText.setVisibility(View.INVISIBLE);
		speedImage.setVisibility(View.INVISIBLE);
		
		context = this;
		// The cast only holds if the layout gives iv_ckl_progress a ClipDrawable; progress starts
		// at zero so the bar begins empty.
		progressClip = (ClipDrawable) cklProgressImage.getDrawable();
		progress = 0;
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		// Extras must hold fightInfo; initData reads it without a null check.
		fightInfo = (Map) bundle.getSerializable("fightInfo");
		
		//第一步：隐藏战斗roll牌，等动画播放完毕后显示
		imageOne.setImageAlpha(0);
		
		//创建动态图片
		try {
			 // Any load failure is swallowed here and leaves fightGifDrawable null.
			 fightGifDrawable = new GifDrawable(getResources(),
			R.drawable.fightgif2);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Runs on msgShowFight after the progress bar is done. It fades imageOne's view alpha from 0
	 * to 1 over one second, then swaps it for the fight GIF and schedules msgOpenResult one second
	 * before the GIF's duration ends, so a 4000 ms GIF opens the result after 3000 ms.
	 */
	private void applyLocale() {
		//第二步：弹出战斗roll牌扔出退出动画
		imageOne.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat (imageOne, "alpha", new float[] {
		0f, 1f });
		animator.setDuration(1000);
		animator.setInterpolator(new LinearInterpolator());
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				//第三步：翻牌过后加载新的战斗gif动画
				imageOne.setVisibility(View.INVISIBLE);
				fightGifView.setVisibility(View.VISIBLE);
				
				// If the GIF failed to load in initView, fightGifDrawable is null and the calls
				// below throw. The exception is only logged, and msgOpenResult is not scheduled.
				try {
					fightGifView.setImageDrawable(fightGifDrawable);
					//在gif动画结束前1秒跳转战斗结果
					handler.sendEmptyMessageDelayed(msgOpenResult, fightGifDrawable.getDuration() - 1000);
				} catch (Exception e) {
					LogUtils.logError(e.getMessage());
				}
				
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		animator.start();
			
	}
	
	/**
	 * Drives only progressTicker; the stage messages go through handler.
	 */
	Handler progressHandler = new Handler();
	
	/**
	 * Adds progressStep and, while progress is at most 10000, shows the text for the current
	 * 2000-wide band and sets the clip level. For example, progress 4100 gives index 2 (the third
	 * text) and a 41% visible bar. At exactly 10000 the index is 5, so the text stays on the fifth
	 * entry while the level reaches full.
	 */
	private void advanceProgress() {
		progressFrame.setVisibility(View.VISIBLE);
		cklProgressText.setVisibility(View.VISIBLE);
		progress += progressStep;
		if (progress <= 10000) {
			if (progress/2000 < 5) {
				//每2000进度更换一次进度条文本
				cklProgressText.setText(loadingTexts[progress/2000]);
			}
			
			progressClip.setLevel(progress);
			
		}
	}
	
	/**
	 * Built with no Looper argument while the activity is constructed, so its messages are handled
	 * on that thread and can touch the views directly.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgShowFight:
				applyLocale();
				break;
			case msgOpenResult:{
				openResult();
				break;
			}
			case msgAdvanceProgress:
				advanceProgress();
				break;
				
			}
		};
	};
	
	/**
	 * Finishes this screen, then forwards the unchanged map; the Serializable cast holds because
	 * the map was read with getSerializable.
	 */
	private void openResult() {
		finish();
		Bundle bundle = new Bundle();
		bundle.putSerializable("fightInfo", (Serializable) fightInfo);
		forward(MainFightResultAc.class,bundle);
	}

	/**
	 * Reposts itself every 20 ms until progress reaches 10000, which takes 100 ticks of 100, about
	 * two seconds plus scheduling delay. On the last tick it hides layoutTwo and sends
	 * msgShowFight after 100 ms.
	 */
	Runnable progressTicker = new Runnable() {
		
		@Override
		public void run() {
			advanceProgress();
			
			if (progress < 10000) {
				progressHandler.postDelayed(progressTicker, 20);				
			}
			else{
				//完成后移除，并显示战斗roll牌
				progressHandler.removeCallbacks(progressTicker);
				
				layoutTwo.setVisibility(View.GONE);
				//延迟100毫秒显示
				handler.sendEmptyMessageDelayed(msgShowFight, 100);
			}
		}
	};
	
	@Override
	public void initData() {
		//推荐用户信息显示
		Object rival = fightInfo.get("rivalUser");
		// rivalUser is optional, but when it is present its name must be non-null. rivalUserCode
		// and rivalUserLevel are needed in every case, since toString is called on both.
		if (rival != null) {
			
			Map rivalUser = (Map) rival;
			// A load is started only for a non-null, non-empty headImage.
			if (rivalUser.get("headImage") != null && !"".equals(rivalUser.get("headImage").toString())) {
				ImageLoader.getInstance().displayImage(rivalUser.get("headImage").toString(), rivalHeadImage, DisplayOptions.getOptions(-1, true, true));
			}
			rivalNameText.setText(rivalUser.get("name").toString());
		}
		
		rivalLevelText.setText(fightInfo.get("rivalUserCode").toString() + "级" + fightInfo.get("rivalUserLevel").toString());
		
		//第一步：使用属性动画淡出
		ObjectAnimator animator = ObjectAnimator.ofFloat (layoutOne, "alpha", new float[] {
		1f, 0f});
		// Only this 2 s fade is started here; every later stage begins from its end callback.
		animator.setDuration(2000);
		animator.setInterpolator(new LinearInterpolator());
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				
				//SPEED图标渐变动画
				speedImage.setVisibility(View.VISIBLE);
				
				ObjectAnimator speedAnimator = ObjectAnimator.ofFloat (speedImage, "alpha", new float[] {0f, 1f });
				speedAnimator.setDuration(500);
				speedAnimator.setInterpolator(new LinearInterpolator());
				speedAnimator.start();
				
				// Moves personOne 190 dp right and 110 dp up over 500 ms, and setFillAfter keeps
				// it at the end position. This animation's end callback, not personTwo's, starts
				// the progress ticker.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, DisplayUtils.dpToPx(190), 0, -1 * DisplayUtils.dpToPx(110));
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(500);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						//至此进度条开启
						progressHandler.postDelayed(progressTicker, 0);
					}
				});
				personOneImage.setAnimation(translateAnimation);
				personOneImage.startAnimation(translateAnimation);
				
				// personTwo moves 200 dp left and 100 dp down in the same 500 ms and has no
				// listener.
				TranslateAnimation translateAnimation2 = new TranslateAnimation(
						0, -1 * DisplayUtils.dpToPx(200), 0, DisplayUtils.dpToPx(100));
				translateAnimation2.setFillAfter(true);
				translateAnimation2.setDuration(500);
				personTwoImage.setAnimation(translateAnimation2);
				personTwoImage.startAnimation(translateAnimation2);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		animator.start();
	}

	@Override
	public void initEvent() {
		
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
	public boolean onKeyDown(int keyCode,  KeyEvent event) {
		//屏蔽物理手机返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the sequence cannot be left with it; other
			// keys get the default handling.
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
