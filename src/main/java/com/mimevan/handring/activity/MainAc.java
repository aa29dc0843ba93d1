/*
 * Runs the main dashboard of a wrist-band companion app. It loads a downloaded plugin package for
 * two figure images and fetches the day's summary over HTTP, or reads it from Realm when offline.
 * It shows steps, hours, points and band status, then keeps the step ring live through Realm
 * change listeners on records that a background sync service updates. While the step ring
 * animates, flame GIFs appear at 20, 40, 60, 80 and 100 percent, drawn on five views that
 * onWindowFocusChanged builds once. The Realm instance opened in initView serves every query and
 * listener here and is closed in onDestroy. Photo sharing checks permissions, opens the camera or
 * a picker, and forwards the chosen URI to the share screens.
 */
package com.mimevan.handring.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.daasuu.cat.CountAnimationTextView;
import com.lidong.photopicker.ImageConfig;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.orhanobut.logger.Logger;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.util.AppUpdateHelper;
import com.mimevan.androidbase.base.util.AppUtils;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.DisplayUtils;
import com.mimevan.androidbase.base.util.FileUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.bizEnum.HandringTypeEnum;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.entity.HandringSelectDto;
import com.mimevan.handring.entity.HandringSelectList;
import com.mimevan.handring.entity.RealStepDto;
import com.mimevan.handring.entity.VersionEntity;
import com.mimevan.handring.service.data.CustomPhoneStateListener;
import com.mimevan.handring.service.data.HandCommadPackage;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.service.data.SynHandDataService;
import com.mimevan.handring.service.data.SynHandDataServiceManger;
import com.mimevan.handring.view.BaseAc;
import com.mimevan.handring.view.LoadingPopup;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ryg.utils.DLUtils;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainAc extends BaseAc {
    ImageView leftPersonView;
    ImageView rightPersonView;
    TextView shareView;
    CountAnimationTextView pointsView;
    CountAnimationTextView stepCountView;
    CountAnimationTextView hoursView;
    CountAnimationTextView minutesView;
    ColorfulRingProgressView hourRing;
    ColorfulRingProgressView stepRing;
    ProgressBar skinProgress;
    TextView levelView;
    TextView targetView;
    Uri photoUri;
    private RelativeLayout bottomLayout;
    LoadingPopup waitDialog;
    DrawableTypeRequest<Integer> imageLoader;
    GifImageView cklFireView;
    GifImageView duijueView;
    GifImageView flameLeft;
    GifImageView flameRight;
    GifImageView flameBottom;
    GifImageView flameTopLeft;
    GifImageView flameTopRight;
    FrameLayout topLayout;
    private Context context;
    ImageView bandIcon;
    TextView bandView;
    TextView syncInfoView;
    LinearLayout contentLayout;
    /**
     * Summary map from request 1853, or from Realm when offline. Keys read here include name,
     * userPower, targetStep, isHandUpdate, lvRate, hoursTime, minutesTime, hourRate, handRingUUID,
     * currentVersion, date, isBand and newVersion. The values cast with (int) must be stored as
     * Integer, or the cast throws ClassCastException.
     */
    TreeMap mainInfo;
    /**
     * Response of request 1854. It is handed as a Serializable extra to MainFightAc in
     * openFightPage.
     */
    TreeMap fightInfo;
    /**
     * Together with realStep, holds the Realm record that currently carries a change listener, so
     * applyLocale can remove that listener before it queries again.
     */
    HandringDto handringDto;
    RealStepDto realStep;
    /**
     * Registered with TelephonyManager at most once per activity, the first time applyLocale finds
     * a stored band UUID. It is unregistered in onDestroy.
     */
    CustomPhoneStateListener phoneStateListener;
    /**
     * Plugin package loaded from the skin file path stored in Realm. Its resources supply the left
     * and right figure images.
     */
    DLPluginPackage plugin;
    private String filePath;
    private Realm realm;
    /**
     * Each flame drawable is created lazily by the step animator the first time the ring reaches
     * its threshold, and stays null until then. The start and stop helpers skip null drawables.
     */
    GifDrawable flameDrawable20 = null;
    GifDrawable flameDrawable40 = null;
    GifDrawable flameDrawable60 = null;
    GifDrawable flameDrawable80 = null;
    GifDrawable flameDrawable100 = null;
    /**
     * Built in applyLocale and later retargeted by observeRealStep's listener. applyLocale assigns
     * it before it posts observeRealStep, so the listener always finds it non-null.
     */
    ObjectAnimator stepAnimator = null;
    ObjectAnimator hourAnimator = null;
    /**
     * Last step count shown. A Realm change whose step count equals this value is ignored, so
     * redundant animations are skipped.
     */
    Long currentStep = new Long(0);
    /**
     * Step progress in percent, computed as currentStep * 100 / targetStep. For example, 4500 of
     * 9000 steps gives 50.0. The value can exceed 100.
     */
    float percentValue = 0;
    /**
     * Daily step goal, where 0 means unknown. Every percentage calculation checks for 0 before
     * dividing by it.
     */
    long targetStep = 0;
    private final int splashDuration = 3000;
    /**
     * Called before leaving for another screen and from onPause and onStop. Ring animators are
     * cancelled rather than kept, because applyLocale builds new ones on the next resume. Only the
     * five threshold flame drawables are stopped; the two GIFs set in initView keep their own
     * state.
     */
    private void stopAnimations() {
        if (stepAnimator != null) {
            stepAnimator.pause();
            stepAnimator.cancel();
        }
        if (hourAnimator != null) {
            hourAnimator.pause();
            hourAnimator.cancel();
        }
        if (flameDrawable20 != null) {
            flameDrawable20.stop();
        }
        if (flameDrawable40 != null) {
            flameDrawable40.stop();
        }
        if (flameDrawable60 != null) {
            flameDrawable60.stop();
        }
        if (flameDrawable80 != null) {
            flameDrawable80.stop();
        }
        if (flameDrawable100 != null) {
            flameDrawable100.stop();
        }
    }

    /**
     * Called from onResume. It restarts only the flame drawables that were already created, since
     * the ring animators are rebuilt by applyLocale.
     */
    private void startAnimations() {
        if (flameDrawable20 != null) {
            flameDrawable20.start();
        }
        if (flameDrawable40 != null) {
            flameDrawable40.start();
        }
        if (flameDrawable60 != null) {
            flameDrawable60.start();
        }
        if (flameDrawable80 != null) {
            flameDrawable80.start();
        }
        if (flameDrawable100 != null) {
            flameDrawable100.start();
        }
    }

    @Override
    public void initTitleBar() {
        // Opens the personal centre with the update flag and version. Before mainInfo has loaded,
        // the defaults 0 and "1.0.0" are sent.
        setLeftButtonRes(R.drawable.group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAnimations();
                Bundle bundle = new Bundle();
                int isHandUpdate = (mainInfo != null)
                        && (mainInfo.get("isHandUpdate") != null) ?
                        (int) mainInfo.get("isHandUpdate") : 0;
                bundle.putInt("isHandUpdate", isHandUpdate);
                String newVersion = (mainInfo != null)
                        && (mainInfo.get("newVersion") != null) ?
                        mainInfo.get("newVersion").toString() : "1.0.0";
                bundle.putString("newVersion", newVersion);
                Intent intent = new Intent(context, PersonCenterAc.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        setRightButtonRes(R.drawable.history, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAnimations();
                forward(HistoryAc.class);
            }
        });
    }

    @Override
    public void initView() {
        getTintManager().setStatusBarTintEnabled(false);
        getTintManager().setNavigationBarTintEnabled(false);
        setStatusBarDarMode(false);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.ac_main);
        context = this;
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        contentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        shareView = (TextView) findViewById(R.id.tv_share);
        levelView = (TextView) findViewById(R.id.tv_level);
        targetView = (TextView) findViewById(R.id.tv_targetStep);
        bandView = (TextView) findViewById(R.id.tv_band);
        syncInfoView = (TextView) findViewById(R.id.tv_sysnInfo);
        bandIcon = (ImageView) findViewById(R.id.iv_band);
        leftPersonView = (ImageView) findViewById(R.id.iv_left_person);
        rightPersonView = (ImageView) findViewById(R.id.iv_right_person);
        // Raises the bottom layout above its siblings in drawing order, so overlapping content
        // does not cover it.
        bottomLayout.bringToFront();
        stepCountView = (CountAnimationTextView) findViewById(R.id.count_animation_textView);
        hoursView = (CountAnimationTextView) findViewById(R.id.count_animation_textView1);
        minutesView = (CountAnimationTextView) findViewById(R.id.count_animation_textView2);
        pointsView = (CountAnimationTextView) findViewById(R.id.tv_ckl);
        stepRing = (ColorfulRingProgressView) findViewById(R.id.crpv1);
        hourRing = (ColorfulRingProgressView) findViewById(R.id.crpv2);
        skinProgress = (ProgressBar) findViewById(R.id.pb_skin);
        topLayout = (FrameLayout) findViewById(R.id.fl_top);
        cklFireView = (GifImageView) findViewById(R.id.iv_ckl);
        duijueView = (GifImageView) findViewById(R.id.iv_duijue);
        // A GIF that fails to decode is only logged, and its view stays without a drawable. The
        // rest of initView continues.
        try {
            GifDrawable cklDrawable = new GifDrawable(getResources(), R.drawable.cklfire);
            cklFireView.setImageDrawable(cklDrawable);

            GifDrawable duijueDrawable = new GifDrawable(getResources(), R.drawable.duijiugif);
            duijueView.setImageDrawable(duijueDrawable);
        } catch (Exception ex) {
            Logger.d(ex.getMessage());
        }
        // Realm instances are bound to the thread that opens them, here the main thread. Every
        // query, transaction and listener in this activity uses this one instance until onDestroy
        // closes it.
        realm = Realm.getDefaultInstance();
        waitDialog = new LoadingPopup(this);
        // A single Glide request for the dark idle image. It is reused with into() on every flame
        // view, both when the views are built and when resetFlameViews restores them.
        imageLoader = Glide.with(context)
                .load(Integer.valueOf(R.drawable.magatamadark));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "chakala.ttf");
        pointsView.setTypeface(typeface);

        // Finds the selected band type by the "handRingType" preference, which defaults to "1".
        // The row is expected to exist, because its file path names the skin package loaded next.
        HandringSelectDto handringSelectDto = realm.where(HandringSelectDto.class)
                .equalTo("type", Integer.parseInt(PreferenceUtil.getString("handRingType", "1")))
                .findFirst();

        filePath = handringSelectDto.getFilePath();

        // The drawables are looked up by name inside the plugin's resources. They use the package
        // name read from the same file, so the loaded package and the lookup always agree.
        plugin = DLPluginManager.getInstance(context).loadApk(filePath);
        leftPersonView.setImageDrawable(DLUtils.getDrawable(plugin.resources, DLUtils.getPackageInfo(context, filePath).packageName, "sasuke"));
        rightPersonView.setImageDrawable(DLUtils.getDrawable(plugin.resources, DLUtils.getPackageInfo(context, filePath).packageName, "naruto2"));
    }

    private void animateProgress(final ProgressBar progressBar, int currentValue, int targetValue) {
        // Duration is (target - current) / 100 * 5000 ms in int arithmetic. For 0 to 100 this
        // gives 5000 ms. applyLocale passes equal start and end values, so the duration is 0 and
        // the bar simply takes the value.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentValue, targetValue).setDuration((targetValue - currentValue) / 100 * 5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                progressBar.setProgress(value);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void initData() {
        // Request 3000 asks whether this app version is current. onSuccessResultHttpData receives
        // a VersionEntity for it.
        TreeMap params = new TreeMap();
        params.put("version", AppUtils.getVersionName());
        getData("升级", params, 3000, false);

        // Request 3003 returns the server's record for the selected band type.
        // onSuccessResultHttpData compares that record with the Realm row to decide which assets
        // to download.
        TreeMap params2 = new TreeMap();
        params2.put("handType", PreferenceUtil.getString("handRingType", ""));
        getData("得到手环类型", params2, 3003, false);
    }

    @Override
    public void initEvent() {
        duijueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading popup, then loads fight data after one second. The response to
                // request 1854 waits one more second before opening the page. The popup is
                // dismissed by openFightPage or by onErrorResultHttpData.
                waitDialog.toggle(contentLayout);
                fightHandler.sendEmptyMessageDelayed(MSG_LOAD_FIGHT, 1000);
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertView(getString(R.string.poto_share), null, getString(R.string.cancle), null,
                        new String[]{getString(R.string.camera), getString(R.string.photo)}, context,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the camera and position 1 the gallery. Any other position,
                        // such as cancel, does nothing.
                        if (position == 0) {
                            // Animations stop at once only on the camera path. The gallery path
                            // stops them in onActivityResult, once a picture has actually been
                            // chosen.
                            stopAnimations();
                            checkCameraPermission();
                        } else if (position == 1) {
                            checkStoragePermission();
                        }
                    }
                }).show();
            }
        });
    }

    private void openCamera() {
        try {
            // An empty MediaStore row is inserted first, and its URI is passed as EXTRA_OUTPUT so
            // the camera writes there. That URI is kept in photoUri for when the result carries no
            // data. The row's title is a timestamp accurate to the second.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra("mime_type", "image/jpeg");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String date = dateFormat.format(new Date(System.currentTimeMillis()));
            ContentValues values = new ContentValues(); //使用contentvalues同样可以在external得到一个uri
            values.put(MediaStore.Images.Media.TITLE, date);
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1850);
        } catch (Exception ex) {
            toaster.showWarningToast(getString(R.string.msg_no_camera));
            ex.printStackTrace();
        }
    }

    private void checkCameraPermission() {
        // Runtime permissions exist only from API 23 (M). Below that, they are granted at install,
        // so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1881 is routed back to the camera branch of
                // onRequestPermissionsResult.
                requestCameraPermission(1881);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1880 has no case of its own in onRequestPermissionsResult. It lands
                // in the default branch, which handles storage.
                requestStoragePermission(1880);
            } else {
                openGalleryPicker();
            }
        } else {
            openGalleryPicker();
        }
    }

    @TargetApi(23)
    private void requestCameraPermission(int code) {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        requestPermissions(permissions, code);
    }

    @TargetApi(23)
    private void requestStoragePermission(int code) {
        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined, since each request here asks for a single permission.
        // An empty array, which an interrupted request produces, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            // Code 2 is the location request from requestBluetoothPermission, and code 1 is never
            // requested through this path. Both are ignored.
            case 1:
            case 2:
                break;
            case 1881:
                if (!granted) {
                    new AlertView(getString(R.string.permisson), "您还没有开启拍照权限，无法正常接下来使用功能.请前往设置-应用管理-应用-开启相机权限",
                            null, new String[]{getString(R.string.confirm1)}, null, this,
                            AlertView.Style.Alert, null).show();
                } else {
                    openCamera();
                }
                break;
            // Covers 1880 and any other unlisted code, treating it as the storage request. Granted
            // opens the picker; denied shows a dialog explaining the setting.
            default:
                if (!granted) {
                    new AlertView(getString(R.string.permisson), getString(R.string.permissoninfo), null, new String[]{getString(R.string.confirm1)}, null, this,
                            AlertView.Style.Alert, null).show();
                } else {
                    openGalleryPicker();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera, picker or share screen leaves the
        // dashboard unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // MainShare1Ac returning RESULT_OK reopens the picker, so the user can go straight
                // on to choose another photo.
                case 3001:
                    stopAnimations();
                    openGalleryPicker();
                    break;
                case 1850: {
                    stopAnimations();
                    // When the camera returns no intent data, the URI reserved in openCamera is
                    // used instead.
                    Uri uri = null;
                    if (data != null) {
                        uri = data.getData();
                    } else {
                        uri = photoUri;
                    }
                    Bundle mBundle = new Bundle();// 存放数据
                    mBundle.putParcelable("uri", uri);
                    // With mainInfo missing, empty strings are sent. When it is present, the
                    // "name" and "userPower" keys must exist, because toString is called on their
                    // values.
                    mBundle.putString("name", mainInfo == null ? "" : mainInfo.get("name").toString());
                    mBundle.putString("ckl", mainInfo == null ? "" : mainInfo.get("userPower").toString());
                    forward(MainShare2Ac.class, mBundle);
                    break;
                }
                case 1851: {
                    // The picker returns file paths under "select_result". At most one is
                    // selected, so only the first path becomes the shared URI.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    Logger.d("list: list = [" + list.size());
                    Uri uri = null;
                    if (list.size() > 0) {
                        uri = Uri.fromFile(new File(list.get(0)));
                    }
                    if (uri != null) {
                        stopAnimations();
                        Bundle mBundle = new Bundle();// 存放数据
                        mBundle.putParcelable("uri", uri);
                        mBundle.putString("name", mainInfo == null ? "" : mainInfo.get("name").toString());
                        mBundle.putString("ckl", mainInfo == null ? "" : mainInfo.get("userPower").toString());
                        forwardForResult(MainShare1Ac.class, 3001, mBundle);
                    } else {
                        showToast("未能选中图片，请检查相应权限是否开启");
                    }
                    break;
                }
            }
        }
    }

    private void openGalleryPicker() {
        PhotoPickerIntent pickerIntent = new PhotoPickerIntent(context);
        pickerIntent.setSelectModel(SelectModel.SINGLE);
        pickerIntent.setShowCarema(false);
        pickerIntent.setMaxTotal(1);
        ImageConfig config = new ImageConfig();
        // The size limit is 20 × 1024 × 1024 = 20,971,520 bytes.
        config.maxSize = (1024 * 1024 * 20);
        pickerIntent.setImageConfig(config);
        startActivityForResult(pickerIntent, 1851);
    }

    final int MSG_SHOW_FIGHT = 1;
    final int MSG_LOAD_FIGHT = 2;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity,
     * the main thread. The two message codes chain one-second delays: MSG_LOAD_FIGHT, then the
     * network request, then MSG_SHOW_FIGHT.
     */
    Handler fightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_FIGHT:
                    openFightPage();
                    break;
                case MSG_LOAD_FIGHT:
                    loadFightData();
                    break;
            }
        }
    };

    /**
     * Used to post Realm work with a zero delay. The posted code runs on a later pass of the main
     * loop, after the current callback has returned.
     */
    Handler uiHandler = new Handler();

    private void openFightPage() {
        waitDialog.dismiss();
        stopAnimations();
        Bundle mBundle = new Bundle();
        // TreeMap is Serializable, so the whole response map can travel in the bundle.
        mBundle.putSerializable("fightInfo", fightInfo);
        forward(MainFightAc.class, mBundle);
    }

    private void loadFightData() {
        TreeMap params = new TreeMap();
        getData("开始比拼数据", params, 1854, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // flameRight being null acts as a run-once flag. The first focus gain comes after layout,
        // so stepRing already has its size and position; each later focus change skips the whole
        // block.
        if (flameRight == null) {
            WindowManager wm = getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            flameRight = new GifImageView(context);
            flameRight.setScaleType(ImageView.ScaleType.FIT_XY);
            // Every flame view is 28 × 40 dp and starts with the dark idle image from imageLoader.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(40));
            imageLoader.into(flameRight);
            flameRight.setLayoutParams(layoutParams);

            // Each flame sits on a circle of radius r around the ring's centre, at x = cx + r cos
            // θ and y = cy + r sin θ, with θ in radians. Because screen y grows downward,
            // increasing θ moves clockwise. The five angles -0.314, 0.942, 2.198, 3.454 and -1.57
            // (that is, 4.712 minus 2π) are spaced 1.256 rad apart, so the five points are evenly
            // spread.
            double rightDegree = 3.454f;
            // getWidth() / 2 is int division done before widening to double. For example, a 301 px
            // ring gives r = 150.
            double r = stepRing.getWidth() / 2;
            // At 3.454 rad, cos ≈ -0.95 and sin ≈ -0.31, so this point lies left of centre and
            // slightly above it. The view's left edge is placed on the point.
            double rightX = r * Math.cos(rightDegree) + stepRing.getLeft() + stepRing.getWidth() / 2;
            double rightY = r * Math.sin(rightDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(14) / 2;

            flameRight.setX((float) rightX);
            flameRight.setY((float) rightY);

            topLayout.addView(flameRight);

            flameLeft = new GifImageView(context);
            flameLeft.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(40));
            imageLoader.into(flameLeft);
            flameLeft.setLayoutParams(layoutParamsLeft);

            double leftDegree = -0.314f;
            // At -0.314 rad, cos ≈ 0.95, so this point lies right of centre. Subtracting the full
            // 28 dp width puts the view's right edge on the point, keeping it over the ring.
            double leftX = r * Math.cos(leftDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28);
            double leftY = r * Math.sin(leftDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(14) / 2;
            flameLeft.setX((float) leftX);
            flameLeft.setY((float) leftY);

            topLayout.addView(flameLeft);

            flameTopRight = new GifImageView(context);
            flameTopRight.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParamsTopRight = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(40));
            imageLoader.into(flameTopRight);
            flameTopRight.setLayoutParams(layoutParamsTopRight);

            double topRightDegree = 2.198f;
            double topRightX = r * Math.cos(topRightDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(14) / 2;
            double topRightY = r * Math.sin(topRightDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(40) / 2;
            flameTopRight.setX((float) topRightX);
            flameTopRight.setY((float) topRightY);

            topLayout.addView(flameTopRight);

            flameTopLeft = new GifImageView(context);
            flameTopLeft.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParamsTopLeft = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(40));
            imageLoader.into(flameTopLeft);
            flameTopLeft.setLayoutParams(layoutParamsTopLeft);

            // At 0.942 rad, both cos ≈ 0.59 and sin ≈ 0.81 are positive, so this point is below
            // and right of centre. Half the 40 dp height is subtracted to centre the view
            // vertically on the point.
            double topLeftDegree = 0.942f;
            double topLeftX = r * Math.cos(topLeftDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28);
            double topLeftY = r * Math.sin(topLeftDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(40) / 2;
            flameTopLeft.setX((float) topLeftX);
            flameTopLeft.setY((float) topLeftY);

            topLayout.addView(flameTopLeft);

            flameBottom = new GifImageView(context);
            flameBottom.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParamsBottom = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(40));
            imageLoader.into(flameBottom);
            flameBottom.setLayoutParams(layoutParamsBottom);

            // At -1.57 rad, cos ≈ 0 and sin ≈ -1, so y = cy - r, the top of the ring on screen.
            // Half the width is subtracted to centre the view horizontally.
            double bottomDegree = -1.57f;
            double bottomX = r * Math.cos(bottomDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28) / 2;
            double bottomY = r * Math.sin(bottomDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(14) / 2;
            flameBottom.setX((float) bottomX);
            flameBottom.setY((float) bottomY);

            topLayout.addView(flameBottom);
        }
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object obj) {
        super.onSuccessResultHttpData(requestCode, obj);
        if (requestCode == 1853 && obj != null) {
            // The new map replaces mainInfo and is rendered. It is then saved to Realm on the next
            // loop pass, so an offline resume can read it back through getMainInfo.
            mainInfo = (TreeMap) obj;
            applyLocale();

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RealmEntityServices.saveMaininfo(realm, mainInfo);
                }
            }, 0);
        }

        if (requestCode == 1854 && obj != null) {
            fightInfo = (TreeMap) obj;
            // The fight page opens one second after the data arrives, through MSG_SHOW_FIGHT.
            fightHandler.sendEmptyMessageDelayed(MSG_SHOW_FIGHT, 1000);
        }

        if (requestCode == 3000 && obj != null) {
            VersionEntity versionEntity = (VersionEntity) obj;
            // The update helper is shown only when the server reports that this version is not the
            // latest. The force flag is passed to the helper unchanged.
            if (!versionEntity.isLatest()) {
                new AppUpdateHelper(this, versionEntity.isLatest(), versionEntity.getLatestVersion(),
                        versionEntity.getDesc(), versionEntity.getUrl(), versionEntity.isForce()).show();
            }
        }
        if (requestCode == 3003 && obj != null) {
            HandringSelectList handringSelectList = (HandringSelectList) obj;
            // Only the first entry of the returned list is used, so the list must not be empty.
            final HandringSelectDto handringSelectDto = handringSelectList.getList().get(0);
            final HandringSelectDto dbHandringSelect = realm.where(HandringSelectDto.class)
                    .equalTo("type", Integer.parseInt(PreferenceUtil.getString("handRingType", "1")))
                    .findFirst();
            // The start image is downloaded when no bytes are cached yet, or when the server's URL
            // differs from the stored one.
            if (dbHandringSelect.getBeginImageByte() == null ||
                    !dbHandringSelect.getBeginImage().equals(handringSelectDto.getBeginImage())) {//第一次时，下载字节流保存数据库
                // The download runs in doInBackground on a worker thread. onPostExecute runs on
                // the main thread, which owns this Realm instance, so the write happens there.
                new AsyncTask<Void, Void, byte[]>() {
                    @Override
                    protected byte[] doInBackground(Void... params) {
                        HttpURLConnection connect = null;
                        byte[] data = null;
                        try {
                            connect = (HttpURLConnection) (new URL(handringSelectDto.getBeginImage()).openConnection());
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // For HttpURLConnection, a 4xx or 5xx status makes getInputStream
                            // throw. That lands in the catch block, which returns null. Any other
                            // status that is not 200 is logged, and data stays null.
                            InputStream input = connect.getInputStream();
                            if (connect.getResponseCode() == 200) {
                                byte[] buffer = new byte[1024];
                                int len = -1;
                                while ((len = input.read(buffer)) > 0) {
                                    byteArrayOutputStream.write(buffer, 0, len);
                                }
                                data = byteArrayOutputStream.toByteArray();
                            } else {
                                Logger.d("连接不成功");
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            if (connect != null) {
                                connect.disconnect();
                            }
                        }
                        return data;
                    }

                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        if (bytes != null) {
                            // The row is looked up again by the current "handRingType" preference.
                            // The row updated is therefore the one selected when the download
                            // finishes, not when it started.
                            HandringSelectDto savedDto = realm.where(HandringSelectDto.class)
                                    .equalTo("type", Integer.parseInt(PreferenceUtil.getString("handRingType", "1")))
                                    .findFirst();
                            // Realm throws if a transaction is begun while one is already open on
                            // this thread. The commit below closes whichever transaction is open.
                            if (!realm.isInTransaction()) {
                                realm.beginTransaction();
                            }
                            savedDto.setBeginImage(handringSelectDto.getBeginImage());
                            savedDto.setBeginImageByte(bytes);
                            realm.commitTransaction();
                        }
                    }
                }.execute();
            }
            // The skin package is downloaded whenever the server's resource version string differs
            // from the stored one.
            if (!dbHandringSelect.getAndroidResourceVersion().equals(handringSelectDto.getAndroidResourceVersion())) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        InputStream in = null;//服务器输入流
                        FileOutputStream out = null;//手机本地输出流
                        File file = null;
                        HttpURLConnection connect = null;
                        String path = "";
                        try {
                            connect = (HttpURLConnection) (new URL(handringSelectDto.getAndroidResourceUrl()).openConnection());
                            in = connect.getInputStream();
                            if (connect.getResponseCode() == 200) {
                                // The file name is the band type's enum name, then the version,
                                // then ".skin". For example, a name "X" with version "3" gives
                                // "X3.skin" inside SKIN_PATH.
                                String skinFileName = HandringTypeEnum.getEnumByCode(handringSelectDto.getType()).getName() +
                                        handringSelectDto.getAndroidResourceVersion() + ".skin";
                                File fileSave = new File(AppConstants.SKIN_PATH);
                                file = new File(fileSave, skinFileName);
                                path = file.getAbsolutePath();
                                out = new FileOutputStream(file);
                                byte[] buffer = new byte[10240];
                                int len = -1;
                                while ((len = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, len);
                                }
                            } else {
                                Logger.d("资源包连接不成功");
                                // Returning null makes onPostExecute skip the Realm update, so the
                                // stored path keeps pointing at the old package.
                                return null;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            if (connect != null) {
                                connect.disconnect();
                            }
                            // Both streams and the connection are closed on every path. Errors
                            // from close are ignored, so they cannot replace the method's result.
                            if (out != null)
                                try {
                                    out.close(); //关闭本地输出流
                                } catch (IOException e) {
                                }
                            if (in != null)
                                try {
                                    in.close(); //关闭服务器输入流
                                } catch (IOException e) {
                                }
                        }
                        // Reached only after a status of 200 and a completed copy, so the path is
                        // the absolute location of the new file.
                        return path;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // On a valid path, the URL, version and file path are committed together.
                        // The new package is loaded by initView on the next launch of this screen.
                        if (StringUtils.isValid((String) o)) {
                            HandringSelectDto savedDto = realm.where(HandringSelectDto.class)
                                    .equalTo("type", Integer.parseInt(PreferenceUtil.getString("handRingType", "1")))
                                    .findFirst();
                            String oldPath = savedDto.getFilePath();
                            if (!realm.isInTransaction()) {
                                realm.beginTransaction();
                            }
                            savedDto.setAndroidResourceUrl(handringSelectDto.getAndroidResourceUrl());
                            savedDto.setAndroidResourceVersion(handringSelectDto.getAndroidResourceVersion());
                            savedDto.setFilePath((String) o);
                            realm.commitTransaction();

                            // The old file is deleted only after the commit, so the Realm row
                            // never names a file that has already been removed.
                            File oldFile = new File(oldPath);
                            FileUtils.deleteFile(oldFile);
                        }
                    }
                }.execute();
            }
        }
    }

    public void applyLocale() {
        // If a known goal changes, for example from 8000 to 10000, the flames reset and the ring
        // returns to 0. The next animation then starts from 0 and passes every threshold again.
        long ladyStep = mainInfo.get("targetStep") == null ? 0
                : Long.parseLong(mainInfo.get("targetStep").toString());
        if (targetStep != 0 && ladyStep != 0 &&
                targetStep != ladyStep) {
            resetFlameViews();
            stepRing.setPercent(0);
        }
        // An Integer 0 shows the plain menu icon. Any other value shows the message icon, which
        // marks a band update for the personal centre.
        if ((int) mainInfo.get("isHandUpdate") == 0) {
            titleView.getLeftButton(0).setBackgroundResource(R.drawable.group);
        } else {
            titleView.getLeftButton(0).setBackgroundResource(R.drawable.menu_message);
        }
        levelView.setText(mainInfo.get("name").toString());
        // lvRate is a fraction scaled to an int percent, so 0.37 becomes 37. Start and end are
        // equal, so the bar is set with no visible motion.
        animateProgress(skinProgress, (int) (Double.parseDouble(mainInfo.get("lvRate").toString()) * 100), (int) (Double.parseDouble(mainInfo.get("lvRate").toString()) * 100));
        targetStep = mainInfo.get("targetStep") == null ? 0
                : Long.parseLong(mainInfo.get("targetStep").toString());
        targetView.setText("目标" + targetStep + "步");
        hoursView.setText(mainInfo.get("hoursTime").toString());
        minutesView.setText(mainInfo.get("minutesTime").toString());

        // The hour rate is truncated to a whole percent, so 0.456 becomes 45. Start and end are
        // the same value, so the ring holds that percent for the whole 5000 ms.
        hourAnimator = ObjectAnimator.ofFloat(hourRing, "percent", (int) (Double.parseDouble(mainInfo.get("hourRate").toString()) * 100),
                (int) (Double.parseDouble(mainInfo.get("hourRate").toString()) * 100));
        hourAnimator.setInterpolator(new LinearInterpolator());
        hourAnimator.setDuration(5000);
        hourAnimator.start();
        pointsView.setAnimationDuration(2000).countAnimation(
                Integer.parseInt(mainInfo.get("userPower").toString()), Integer.parseInt(mainInfo.get("userPower").toString()));

        // 手环信息
        PreferenceUtil.putString("handRingUUID", mainInfo.get("handRingUUID") == null ? "" :
                mainInfo.get("handRingUUID").toString());
        // Missing keys are stored as empty strings. An empty band UUID disables the whole sync
        // block at the end of this method.
        PreferenceUtil.putString("handRingVersion", mainInfo.get("currentVersion") == null ? "" :
                mainInfo.get("currentVersion").toString());

        // 步数统计
        Date currentDate = DateUtils.parseDateTime((String) mainInfo.get("date"));
        // The date part of the summary's "date" gets " 00:00:00" and " 23:59:59" appended, which
        // bounds the query to that single day's record.
        Date beginAt = DateUtils.parseDateTime(DateUtils.formatDate(currentDate) + " 00:00:00");
        Date endAt = DateUtils.parseDateTime(DateUtils.formatDate(currentDate) + " 23:59:59");
        // the listeners of an earlier resume go with the records they were added to, so that
        // one listener a record hears it
        if (realStep != null) {
            realStep.removeChangeListeners();
        }
        if (handringDto != null) {
            handringDto.removeChangeListeners();
        }
        // Null when there is no record for today yet. In that case currentStep keeps its previous
        // value, and observeRealStep creates the record later.
        realStep = realm.where(RealStepDto.class)
                .equalTo("handringDto.key", mainInfo.get("handRingUUID") == null ? "" : mainInfo.get("handRingUUID").toString())
                .between("createDate", beginAt, endAt)
                .findFirst();
        if (realStep != null) {
            currentStep = realStep.getStep();
            stepCountView.setAnimationDuration(5000)
                    .countAnimation(currentStep.intValue(), currentStep.intValue());
        }

        handringDto = realm.where(HandringDto.class).findFirst();
        if (handringDto != null) {
            syncInfoView.setText(handringDto.getUpdateToAppDate() == null ? "没有数据需要同步" :
                    DateUtils.formatDateTime(handringDto.getUpdateToAppDate()));
        }

        // An Integer 0 means no band is bound, so a prompt to bind one is shown. Otherwise a
        // warning appears only when Bluetooth is switched off.
        if ((int) mainInfo.get("isBand") == 0) {
            bandIcon.setVisibility(View.VISIBLE);
            bandIcon.setBackgroundResource(R.drawable.statusicon);
            bandView.setText(getString(R.string.main_band_info));
        } else {
            BluetoothAdapter mBluetAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetAdapter.isEnabled()) {
                bandView.setVisibility(View.VISIBLE);
                bandView.setText(getString(R.string.main_blue_info));
                bandIcon.setBackgroundResource(R.drawable.nobluetooth);
            }
        }

        final Date startDate = currentDate;
        if (targetStep != 0) {
            // The value is converted to float before multiplying. For example, 4500 steps with a
            // goal of 9000 gives 50.0. A goal of 0 leaves percentValue unchanged.
            percentValue = (float) currentStep * 100 / (float) (targetStep);
        }
        // A ring at 0, on first display or after a reset, animates up from 0 so every flame
        // threshold is crossed. Otherwise it holds at percentValue, and only that value reaches
        // the listener.
        if (stepRing.getPercent() == 0) {
            stepAnimator = ObjectAnimator.ofFloat(stepRing, "percent", 0, percentValue);
        } else {
            stepAnimator = ObjectAnimator.ofFloat(stepRing, "percent", percentValue, percentValue);
        }
        stepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Thresholds match on the integer part of the animated value. At 50 ms per
                    // percentage point, each integer usually spans several frames, so a branch can
                    // run more than once; the drawable is created only the first time.
                    if (((Float) animation.getAnimatedValue()).intValue() == 20) {
                        if (flameDrawable20 == null) {
                            flameDrawable20 = createFlameDrawable();
                        }
                        flameDrawable20.start();
                        ViewGroup.LayoutParams layoutParamsLeft = flameLeft.getLayoutParams();
                        // The height grows from 40 to 55 dp while y moves up by 15 dp. Since 55 -
                        // 40 = 15, the enlarged flame keeps its bottom edge where the idle image
                        // was.
                        layoutParamsLeft.height = DisplayUtils.dpToPx(55);
                        flameLeft.setImageDrawable(flameDrawable20);
                        double leftDegree = -0.314f;
                        double r = stepRing.getWidth() / 2;
                        double leftX = r * Math.cos(leftDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28);
                        double leftY = r * Math.sin(leftDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(14) / 2 -
                                DisplayUtils.dpToPx(15);
                        flameLeft.setX((float) leftX);
                        flameLeft.setY((float) leftY);
                    } else if (((Float) animation.getAnimatedValue()).intValue() == 40) {
                        if (flameDrawable40 == null) {
                            flameDrawable40 = createFlameDrawable();
                        }
                        flameDrawable40.start();
                        ViewGroup.LayoutParams layoutParamsTop = flameTopLeft.getLayoutParams();
                        layoutParamsTop.height = DisplayUtils.dpToPx(55);
                        flameTopLeft.setImageDrawable(flameDrawable40);
                        double topDegree = 0.942f;
                        double r = stepRing.getWidth() / 2;
                        double topX = r * Math.cos(topDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28);
                        double topY = r * Math.sin(topDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(40) / 2 - DisplayUtils.dpToPx(15);
                        flameTopLeft.setX((float) topX);
                        flameTopLeft.setY((float) topY);
                    } else if (((Float) animation.getAnimatedValue()).intValue() == 60) {
                        if (flameDrawable60 == null) {
                            flameDrawable60 = createFlameDrawable();
                        }
                        flameDrawable60.start();
                        ViewGroup.LayoutParams layoutParamsTopRight = flameTopRight.getLayoutParams();
                        layoutParamsTopRight.height = DisplayUtils.dpToPx(55);
                        flameTopRight.setImageDrawable(flameDrawable60);
                        double topRightDegree = 2.198f;
                        double r = stepRing.getWidth() / 2;
                        double topRightX = r * Math.cos(topRightDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(14) / 2;
                        double topRightY = r * Math.sin(topRightDegree) + stepRing.getTop() + stepRing.getHeight() / 2
                                - DisplayUtils.dpToPx(40) / 2 - DisplayUtils.dpToPx(15);
                        flameTopRight.setX((float) topRightX);
                        flameTopRight.setY((float) topRightY);
                    } else if (((Float) animation.getAnimatedValue()).intValue() == 80) {
                        if (flameDrawable80 == null) {
                            flameDrawable80 = createFlameDrawable();
                        }
                        flameDrawable80.start();
                        ViewGroup.LayoutParams layoutParamsRight = flameRight.getLayoutParams();
                        layoutParamsRight.height = DisplayUtils.dpToPx(55);
                        flameRight.setImageDrawable(flameDrawable80);
                        double rightDegree = 3.454f;
                        double r = stepRing.getWidth() / 2;
                        double rightX = r * Math.cos(rightDegree) + stepRing.getLeft() + stepRing.getWidth() / 2;
                        double rightY = r * Math.sin(rightDegree) + stepRing.getTop() + stepRing.getHeight() / 2
                                - DisplayUtils.dpToPx(14) / 2 - DisplayUtils.dpToPx(15);
                        flameRight.setX((float) rightX);
                        flameRight.setY((float) rightY);
                    } else if (((Float) animation.getAnimatedValue()).intValue() == 100) {
                        if (flameDrawable100 == null) {
                            flameDrawable100 = createFlameDrawable();
                        }
                        flameDrawable100.start();
                        ViewGroup.LayoutParams layoutParamsBottom = flameBottom.getLayoutParams();
                        layoutParamsBottom.height = DisplayUtils.dpToPx(55);
                        flameBottom.setImageDrawable(flameDrawable100);
                        double bottomDegree = -1.57f;
                        double r = stepRing.getWidth() / 2;
                        double bottomX = r * Math.cos(bottomDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28) / 2;
                        double bottomY = r * Math.sin(bottomDegree) + stepRing.getTop() + stepRing.getHeight() / 2
                                - DisplayUtils.dpToPx(14) / 2 - DisplayUtils.dpToPx(15);
                        flameBottom.setX((float) bottomX);
                        flameBottom.setY((float) bottomY);
                    }
                } catch (Exception ex) {
                    // Any exception in a frame is logged, and that frame's flame update is
                    // dropped. Later frames still run.
                    Logger.d(ex.getMessage());
                }
            }
        });
        stepAnimator.setInterpolator(new LinearInterpolator());
        // The duration is 50 ms per percentage point, so 50% takes 2500 ms. Values above 100 make
        // it longer without firing any further flame.
        stepAnimator.setDuration(50 * (long) percentValue);
        stepAnimator.start();

        // Everything below runs only when a band UUID is stored: the location permission check,
        // starting the sync service, the call-state listener and the two Realm observers.
        if (!StringUtils.isBlank(PreferenceUtil.getString("handRingUUID", ""))) {
            requestBluetoothPermission();

            // 同步数据
            SynHandDataServiceManger.startServices(PreferenceUtil.getString("handRingUUID", ""));

            // Registered only once, even though applyLocale runs on every resume.
            if (phoneStateListener == null) {
                phoneStateListener = new CustomPhoneStateListener(context, PreferenceUtil.getString("handRingUUID", ""));
                TelephonyManager telephony = (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) {
                    telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }

            // The observers are posted so they attach after this method returns. The listeners
            // from the previous resume were removed above, so each record carries a single
            // listener.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    observeRealStep(startDate, mainInfo.get("handRingUUID") == null ? "" :
                            mainInfo.get("handRingUUID").toString());
                }
            }, 0);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    observeHandring(mainInfo.get("handRingUUID") == null ? "" :
                            mainInfo.get("handRingUUID").toString());
                }
            }, 0);
        }
    }

    /**
     * Returns null when the GIF cannot be decoded. The error is logged rather than thrown.
     */
    private GifDrawable createFlameDrawable() {
        GifDrawable customDrawable = null;
        try {
            customDrawable = new GifDrawable(getResources(), R.drawable.gouyugif);
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
        return customDrawable;
    }

    /**
     * 同步实时数据
     *
     * @param currentDate
     */
    private void observeRealStep(final Date currentDate, String handRingUUID) {
        // Uses the same whole-day window as applyLocale. If no record exists for the day, a zeroed
        // one is created and linked to the first band record.
        Date beginAt = DateUtils.parseDateTime(DateUtils.formatDate(currentDate) + " 00:00:00");
        Date endAt = DateUtils.parseDateTime(DateUtils.formatDate(currentDate) + " 23:59:59");
        realStep = realm.where(RealStepDto.class)
                .equalTo("handringDto.key", handRingUUID)
                .between("createDate", beginAt, endAt)
                .findFirst();
        HandringDto handringDto = realm.where(HandringDto.class).findFirst();
        if (realStep == null) {
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            Number maxId = realm.where(RealStepDto.class).max("id");
            // The next id is the current maximum plus one, or 0 for an empty table. For example, a
            // maximum of 41 gives 42.
            long nextId = (maxId != null) ? maxId.longValue() + 1 : 0;
            realStep = realm.createObject(RealStepDto.class, nextId++);
            // The create date is stored as the date part only, which is midnight and so inside the
            // day's window.
            realStep.setCreateDate(DateUtils.parseDate(DateUtils.formatDate(currentDate)));
            realStep.setHandringDto(handringDto);
            realStep.setDistance(0L);
            realStep.setStep(0L);
            realStep.setKallilu(0L);
            realm.commitTransaction();
        }
        // Realm calls this on the main thread after any committed change to the record, including
        // changes committed by the sync service.
        realStep.addChangeListener(new RealmChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel model) {
                RealStepDto mRealStep = (RealStepDto) model;

                // Comparing intValue() avoids comparing two Long objects by reference.
                if (mRealStep.getStep().intValue() != currentStep.intValue()) {//步数发生变化
                    // The duration is |new percent - old percent| × 50 ms in long arithmetic. For
                    // example, with a goal of 10000, an old percentValue of 45 and 5200 steps:
                    // 5200 * 100 / 10000 = 52, and |52 - 45| × 50 = 350 ms.
                    stepCountView.setAnimationDuration((targetStep == 0) ? 0 :
                            Math.abs(mRealStep.getStep() * 100 / targetStep - (long) percentValue) * 50)
                            .countAnimation(currentStep.intValue(), mRealStep.getStep().intValue());

                    // With no goal, the step count still animates but the ring stays where it is.
                    if (targetStep != 0) {
                        stepAnimator.setDuration(Math.abs(mRealStep.getStep() * 100 / targetStep - (long) percentValue) * 50);
                        // The ring animates from the old percent to the new one. percentValue is
                        // updated only after start, so the next change begins where this one ends,
                        // and flames fire as thresholds are passed.
                        stepAnimator.setFloatValues(percentValue, mRealStep.getStep() * 100.0F / targetStep);
                        stepAnimator.start();
                        percentValue = mRealStep.getStep() * 100.0F / targetStep;
                    }
                    currentStep = mRealStep.getStep();
                }
            }
        });
    }

    private void observeHandring(String handRingUUID) {
        handringDto = realm.where(HandringDto.class).findFirst();
        // no band record yet: a later resume looks again
        if (handringDto == null) {
            return;
        }
        handringDto.addChangeListener(new RealmChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel model) {
                HandringDto mHandringDto = (HandringDto) model;

                // 统计数据同步
                if (mHandringDto.getIsUpload() == 0) {
                    // An isUpload of 0 shows the syncing text. Otherwise the last sync time is
                    // shown, or a no-data message if there is none.
                    syncInfoView.setText("手环正在同步...");
                } else {
                    syncInfoView.setText(mHandringDto.getUpdateToAppDate() == null ? "没有数据需要同步" :
                            DateUtils.formatDateTime(mHandringDto.getUpdateToAppDate()));
                }

                // 手环连接状态
                if (mHandringDto.getIsConnection() == 0) {
                    // An isConnection of 0 shows the disconnected icon. Otherwise the band counts
                    // as connected, and while the sync service runs, every change to this record
                    // sends the three commands again.
                    bandIcon.setVisibility(View.VISIBLE);
                    bandView.setText(getString(R.string.main_hand_coneection_info));
                    bandIcon.setBackgroundResource(R.drawable.noconnect);
                } else {
                    bandIcon.setVisibility(View.INVISIBLE);
                    bandView.setText(getString(R.string.main_hand_coneectioned_info));
                    if (SynHandDataServiceManger.isMyServiceRunning(SynHandDataService.class)) {
                        BleDevice myBleDevice = findDeviceByUuid(PreferenceUtil.getString("handRingUUID", ""));
                        if (myBleDevice != null) {
                            // The band is asked for history steps, then sleep totals, then live
                            // steps. Each write is reported only through its own callback.
                            sendHistoryStepCommand(myBleDevice);
                            sendSleepCommand(myBleDevice);
                            sendRealStepCommand(myBleDevice);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onErrorResultHttpData(int requestCode, HttpErrorInfo info) {
        super.onErrorResultHttpData(requestCode, info);
        // The popup is dismissed on every failed request. Only the fight request, 1854, also shows
        // the server's message.
        waitDialog.dismiss();
        if (requestCode == 1854) {
            toaster.showCustomToast(info.getMsg());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAnimations();
        // Online, request 1853 refreshes the summary, and applyLocale runs when it succeeds.
        // Offline, the cached map is rendered at once.
        if (DisplayOptions.isOnline(context)) {
            TreeMap params = new TreeMap();
            params.put("userId", PreferenceUtil.getString("userId", ""));
            getData("获取主页数据", params, 1853, false);
        } else {
            //获取界面显示数据
            mainInfo = RealmEntityServices.getMainInfo(realm);
            // Renders the map read back from Realm, which request 1853 saved the last time it
            // succeeded.
            applyLocale();
        }
    }

    /**
     * 重置火球
     */
    private void resetFlameViews() {
        // All five flame views are built together in onWindowFocusChanged, so checking one of them
        // guards them all. Each view gets back its 40 dp height, idle position and dark image.
        if (flameBottom != null) {
            ViewGroup.LayoutParams layoutParamsRight = flameRight.getLayoutParams();
            layoutParamsRight.height = DisplayUtils.dpToPx(40);
            double rightDegree = 3.454f;
            double r = stepRing.getWidth() / 2;
            double rightX = r * Math.cos(rightDegree) + stepRing.getLeft() + stepRing.getWidth() / 2;
            double rightY = r * Math.sin(rightDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(14) / 2;
            flameRight.setX((float) rightX);
            flameRight.setY((float) rightY);
            imageLoader.into(flameRight);

            ViewGroup.LayoutParams layoutParamsLeft = flameLeft.getLayoutParams();
            layoutParamsLeft.height = DisplayUtils.dpToPx(40);
            double leftDegree = -0.314f;
            double leftX = r * Math.cos(leftDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28);
            double leftY = r * Math.sin(leftDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(14) / 2;
            flameLeft.setX((float) leftX);
            flameLeft.setY((float) leftY);
            imageLoader.into(flameLeft);

            ViewGroup.LayoutParams layoutParamsTopRight = flameTopRight.getLayoutParams();
            layoutParamsTopRight.height = DisplayUtils.dpToPx(40);
            double topRightDegree = 2.198f;
            double topRightX = r * Math.cos(topRightDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(14) / 2;
            double topRightY = r * Math.sin(topRightDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(40) / 2;
            flameTopRight.setX((float) topRightX);
            flameTopRight.setY((float) topRightY);
            imageLoader.into(flameTopRight);

            ViewGroup.LayoutParams layoutParamsTopLeft = flameTopLeft.getLayoutParams();
            layoutParamsTopLeft.height = DisplayUtils.dpToPx(40);
            double topLeftDegree = 0.942f;
            double topLeftX = r * Math.cos(topLeftDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28);
            double topLeftY = r * Math.sin(topLeftDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(40) / 2;
            flameTopLeft.setX((float) topLeftX);
            flameTopLeft.setY((float) topLeftY);
            imageLoader.into(flameTopLeft);

            ViewGroup.LayoutParams layoutParamsBottom = flameBottom.getLayoutParams();
            layoutParamsBottom.height = DisplayUtils.dpToPx(40);
            double bottomDegree = -1.57f;
            double bottomX = r * Math.cos(bottomDegree) + stepRing.getLeft() + stepRing.getWidth() / 2 - DisplayUtils.dpToPx(28) / 2;
            double bottomY = r * Math.sin(bottomDegree) + stepRing.getTop() + stepRing.getHeight() / 2 - DisplayUtils.dpToPx(14) / 2;
            flameBottom.setX((float) bottomX);
            flameBottom.setY((float) bottomY);
            imageLoader.into(flameBottom);
        }
    }

    @Override
    public void onDestroy() {
        // Stops call-state callbacks, then closes Realm. After the close, the listeners on
        // realStep and handringDto are no longer called.
        super.onDestroy();
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        //本次过程关闭realm
        realm.close();
    }

    /**
     * Two back presses within exitInterval exit the app. For example, presses at t and t+1500 ms
     * stop the sync services and exit; a second press at t+2500 ms only shows the toast again and
     * resets the timestamp.
     */
    private long exitInterval = 2000;
    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the activity is never simply finished by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        Long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < exitInterval) {
            SynHandDataServiceManger.stopServices();
            App.getInstance().exit();
        } else {
            showToast("再按一次退出");
            lastBackPressTime = currentTime;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnimations();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAnimations();
    }

    private void requestBluetoothPermission() {
        // Runs only when Bluetooth is enabled. Fine location is checked because Android requires
        // location permission for BLE scans. If already granted, the GPS dialog may follow; if
        // not, it is requested with code 2, which onRequestPermissionsResult ignores.
        BluetoothAdapter mBluetAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetAdapter.isEnabled()) {//是否开启蓝牙
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            List<String> mPermissionList = new ArrayList<>();
            int REQUEST_CODE = 2;
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                    showLocationDialog(perm);
                } else {
                    mPermissionList.add(perm);
                }
            }
            // The list holds only the permissions not yet granted, so an empty list means nothing
            // needs requesting.
            if (!mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                //请求权限方法
                String[] newPerms = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                ActivityCompat.requestPermissions(this, newPerms, REQUEST_CODE);
            }
        }
    }

    private void showLocationDialog(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On API 23 and above, the dialog appears only when the GPS provider is off. It
                // cannot be cancelled, so the user must pick a button, and the cancel button does
                // nothing.
                if (Build.VERSION.SDK_INT >= 23 && !isGpsEnabled()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // Request code 1 has no case in onActivityResult, so
                                            // returning from the settings screen changes nothing
                                            // here.
                                            startActivityForResult(intent, 1);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                }
                break;
        }
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        // A missing LocationManager is treated as GPS being off.
        return locationManager == null ? false : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void sendHistoryStepCommand(BleDevice bleDevice) {
        // All three commands go to the same service and characteristic from AppConstants, with the
        // command's hex string converted to bytes. A failure is only logged and never retried.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getHistoryStepCountCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("分步数条数命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    private void sendSleepCommand(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getSumSleepCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("睡眠统计命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    private void sendRealStepCommand(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getRealStepCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("得到实时步数命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    private BleDevice findDeviceByUuid(String uuid) {
        // Searches only the connected devices and matches each one's MAC address against the given
        // UUID. Returns null when the band is not connected, so no commands are sent.
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        if (bleDeviceList != null) {
            for (BleDevice bleDevice : bleDeviceList) {
                if (bleDevice != null && bleDevice.getMac().equals(uuid)) {
                    return bleDevice;
                }
            }
        }
        return null;
    }
}
