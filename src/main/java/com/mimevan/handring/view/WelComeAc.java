/*
 * Shows the splash screen for the saved band type, then routes to the next screen. initView opens
 * Realm and looks up the first HandringSelectDto whose type matches the saved preference. initData
 * shows that record's stored image, or a bundled one, and schedules msgNavigate after a delay.
 * onHandleMessage then starts the band picker, the main screen or the first login screen. The back
 * key needs two presses within exitIntervalMs to exit.
 */
package com.mimevan.handring.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Movie;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.activity.HandringSelectAc;
import com.mimevan.handring.activity.LoginFirstAc;
import com.mimevan.handring.activity.MainAc;
import com.mimevan.handring.entity.HandringSelectDto;

import io.realm.Realm;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 欢迎界面
 */

public class WelComeAc extends BaseAc {


    private final int defaultDelayMs = 1000;

    private final int msgNavigate = 910;

    private final int shortDelayMs = 100;
    private GifImageView bgImage;
    Context context;
    private Realm realm;

    /**
     * Null when no saved record matches the preferred type, and that later sends the user to
     * HandringSelectAc.
     */
    HandringSelectDto selectDto;


    @Override
    public void initTitleBar() {
    }

    @Override
    public void initView() {
        getTintManager().setStatusBarTintEnabled(false);
        getTintManager().setNavigationBarTintEnabled(false);
        setStatusBarDarMode(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        setContentView(R.layout.ac_welcome);
        bgImage = (GifImageView) findViewById(R.id.wl_bg);
        context=this;
        realm=Realm.getDefaultInstance();
        // The saved band type defaults to "1" and must parse as an integer, or the lookup throws.
        List handringSelectDtoList = realm.where(HandringSelectDto.class).equalTo("type", Integer.valueOf(PreferenceUtil.getString("handRingType","1"))).findAll();
        // Only the first match is used when several records share the type.
        if (handringSelectDtoList != null && handringSelectDtoList.size() != 0) {
            selectDto = (HandringSelectDto) handringSelectDtoList.get(0);
        }else {
            selectDto=null;
        }
    }

    Handler handler=new Handler();
    Runnable waitForImage=new Runnable() {
        @Override
        public void run() {

            if(imageBytes!=null) {
                Movie movie = Movie.decodeByteArray(imageBytes,0, imageBytes.length);

                if(movie!=null) {
                    GifDrawable drawable=null;
                    try {
                         drawable = new GifDrawable(imageBytes);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    bgImage.setImageDrawable(drawable);
                    scheduleNext(drawable != null ? drawable.getDuration() : defaultDelayMs);
                }else {
                    Glide.with(context).load(imageBytes).into(bgImage);
                    scheduleNext(defaultDelayMs);
                }
            }
            else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    byte[] imageBytes;

    @Override
    public void initData() {
        loadBeginImage();
    }

    @Override
    public void initEvent() {

    }

    /**
     * 根据保存的类型加载欢迎页
     */
    private void loadBeginImage() {
        // Stored bytes that Movie can decode are shown as a GifDrawable, and navigation waits for
        // its duration, for example 2400 for a 2400 ms animation. Other bytes are handed to Glide
        // with a 3000 delay, and with no record or no bytes R.drawable.bg_welcome_ppuc is shown
        // for 3000.
        if (selectDto != null && selectDto.getBeginImageByte() != null) {
            Movie movie = Movie.decodeByteArray(selectDto.getBeginImageByte(),0, selectDto.getBeginImageByte().length);

            if (movie != null) {
                GifDrawable drawable = null;
                try {
                    drawable = new GifDrawable(selectDto.getBeginImageByte());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If GifDrawable failed, drawable is null, so the view is cleared and the delay
                // falls back to 3000.
                bgImage.setImageDrawable(drawable);
                scheduleNext(drawable != null ? drawable.getDuration() : 3000);
            } else {
                Glide.with(context).load(selectDto.getBeginImageByte()).into(bgImage);
                scheduleNext(3000);
            }
        } else {
            bgImage.setImageResource(R.drawable.bg_welcome_ppuc);
            scheduleNext(3000);
        }
    }

    @Override
    protected void onHandleMessage(int msgCode, Object data) {
        super.onHandleMessage(msgCode, data);
        switch (msgCode) {
            // applyLocale runs first, and its return value is ignored.
            case msgNavigate: {
                applyLocale();
                String id = PreferenceUtil.getString("userId",null);
                // Routing: with no saved band go to HandringSelectAc; otherwise a non-blank saved
                // userId goes to MainAc, else LoginFirstAc. Each path finishes this activity with
                // transitions turned off.
                if (selectDto == null) {//如果为空则跳转到选择手环页面
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setClass(this, HandringSelectAc.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    if (!StringUtils.isBlank(id)) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setClass(this, MainAc.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setClass(this, LoginFirstAc.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }


                break;
            }

        }
    }


    /**
     * The argument goes straight to sendEmptyMessageDelayed as the delay; callers pass GifDrawable
     * durations and 3000, which are millisecond values.
     */
    private void scheduleNext(int seconds) {
        getMessageHandler().sendEmptyMessageDelayed(msgNavigate, seconds);
    }

    private long exitIntervalMs = 2000;
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the activity never finishes through the default back
        // handling.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void handleBackPress() {
        long now = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example:
        // presses 1500 ms apart exit, while presses 2500 ms apart only toast twice.
        if (now - lastBackPressTime >= exitIntervalMs) {
            showToast("再按一次退出");
            lastBackPressTime = now;
        } else {
            App.getInstance().exit();
        }
    }

    /**
     * Marks the current App.VERSION as started in preferences, using the version string as the
     * key. Returns true only when the stored value does not match "started_version" under
     * StringUtils.equalsTrimmed. On a first launch under a version the stored value is the default
     * "no_start_version", and later launches return false.
     */
    public boolean applyLocale() {
        boolean applied = false;
        String version = App.VERSION;
        String startedVersion = "started_version";
        String modifiedVersion = PreferenceUtil.getString(
                version,"no_start_version");
        if (!StringUtils.equalsTrimmed(modifiedVersion, startedVersion)) {
            PreferenceUtil.putString(version,startedVersion);
            applied = true;
        }
        return applied;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in initView.
        realm.close();
    }
}
