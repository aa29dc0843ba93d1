/*
 * Shows the signed-in user's profile screen and routes to the screens behind it. initView binds
 * the views and opens a Realm instance that the activity keeps until onDestroy. initData builds
 * the language picker and fills name, phone and email either from a server request (code 1853) or,
 * when offline, from the user cached in Realm. A head-image change goes from a picker or camera
 * result to a square uCrop crop, then an upload (1852), whose returned URL is sent on as a
 * head-image update (1854). Logout is confirmed in a dialog and requested with code 100; on
 * success it clears local data, stops sync services and returns to login.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.ImageConfig;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.network.EntityProvider;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.view.SelectableRoundedImageView;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.FileUploadResult;
import com.mimevan.handring.entity.UserDto;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.service.data.SynHandDataServiceManger;
import com.mimevan.handring.view.BaseAc;
import com.yalantis.ucrop.UCrop;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Serves as the shared click handler for the five rows registered with this in initEvent; the head
 * image, logout and rate rows use their own listeners.
 */
public class PersonCenterAc extends BaseAc implements View.OnClickListener {
    Context context;
    SelectableRoundedImageView headImage;
    TextView nameText;
    TextView locateText;
    LinearLayout logoutLayout;
    LinearLayout userLayout;
    LinearLayout accountLayout;
    LinearLayout handLayout;
    LinearLayout locateLayout;
    LinearLayout aboutLayout;
    LinearLayout guliLayout;

    AlertView alertView;

    /**
     * Filled by the 1853 response or by the offline Realm user, and read when the account and
     * about rows are tapped; before either source fills them they are null.
     */
    String mobileRegionCode;
    String mobile;
    String email;
    private Realm realm;
    private ArrayList<String> pathList = new ArrayList<>();

    /**
     * Request code for the logout call, matched in onSuccessResultHttpData to tear down the
     * session.
     */
    final int defaultCode = 100;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_person_center);
        headImage = (SelectableRoundedImageView) findViewById(R.id.headimage);
        nameText = (TextView) findViewById(R.id.tv_name);
        locateText = (TextView) findViewById(R.id.tv_locate);
        guliLayout = (LinearLayout) findViewById(R.id.ll_Guli);
        logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
        userLayout = (LinearLayout) findViewById(R.id.ll_user);
        accountLayout = (LinearLayout) findViewById(R.id.ll_account);
        handLayout = (LinearLayout) findViewById(R.id.ll_hand);
        locateLayout = (LinearLayout) findViewById(R.id.ll_locate);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        context = PersonCenterAc.this;
        // Opened here and closed in onDestroy; the offline path, the head-image click and logout
        // all read through this one instance.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initData() {
        // The order matters: the picker callback maps index 0 and 1 to the Chinese language code
        // and index 2 to English. Index 0 is the unset label, which is also the default shown in
        // locateText.
        languageNames.add(getString(R.string.icon_userlanuage_set));
        languageNames.add(getString(R.string.language_cn));
        languageNames.add(getString(R.string.language_en));
        // Must run after the three names are added, because setPicker takes the list built above.
        applyLocale();
        if (DisplayOptions.isOnline(context)) {//有网络的情况下
            getData("得到用户信息", new TreeMap<String, String>(), 1853);
        } else {//没网络的情况下
            // Offline, the values come from the copy of the user stored in Realm, and the head
            // image is drawn only if image bytes were stored.
            UserDto user = RealmEntityServices.getPersonUserInfo(realm);
            if (user.getHeadImageByte() != null) {
                Glide.with(context).load(user.getHeadImageByte()).into(headImage);
            }
            nameText.setText(user.getName());
            mobileRegionCode = user.getMobileRegionCode();
            mobile = user.getMobile();
            // An absent email becomes an empty string, the same as in the online path.
            email = user.getEmail() == null ? "" : user.getEmail().toString();
        }
        // Shows the label saved by the picker; before any choice is made it falls back to the
        // unset label.
        locateText.setText(PreferenceUtil.getString("languageName", getString(R.string.icon_userlanuage_set)));
    }

    private ArrayList<String> languageNames = new ArrayList<>();
    private OptionsPickerView pickerView;

    private void applyLocale() {
        pickerView = new OptionsPickerBuilder(PersonCenterAc.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index into languageNames; for example, picking the third entry
                // stores its label as languageName and Locale.ENGLISH's code as language.
                locateText.setText(languageNames.get(options1));
                PreferenceUtil.putString("languageName", languageNames.get(options1));
                if (options1 == 0) {
                    PreferenceUtil.putString("language", Locale.CHINA.getLanguage());
                } else if (options1 == 1) {
                    PreferenceUtil.putString("language", Locale.CHINA.getLanguage());
                } else {
                    PreferenceUtil.putString("language", Locale.ENGLISH.getLanguage());
                }

                // The screen restarts itself, with the extras it came with, so the newly saved
                // language is applied to its texts.
                forward(PersonCenterAc.class, getIntent().getExtras());
                finish();
                toaster.showCustomToast(getString(R.string.reboot));
            }
        }).setTitleText(getString(R.string.icon_userlanuage)).build();
        // Only one column of options is set, so option2 and options3 carry nothing in the
        // callback.
        pickerView.setPicker(languageNames);
    }

    @Override
    public void initEvent() {
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read from Realm on each tap, so the preview opens only while image bytes are
                // stored; the preview screen draws those same bytes.
                if (RealmEntityServices.getPersonUserInfo(realm).getHeadImageByte() != null) {
                    Intent intent = new Intent(context, PersonPreviewAc.class);
                    startActivity(intent);
                    // The preview screen closes with this same animation pair.
                    overridePendingTransition(R.anim.ap2, R.anim.ap1);
                }
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView = new AlertView(getString(R.string.info), getString(R.string.logout), getString(R.string.cancle),
                        new String[]{getString(R.string.icon_userlogout)},
                        null, context,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the single logout item, and any other position only
                        // dismisses. The session is cleared only after the server answers, in
                        // onSuccessResultHttpData.
                        if (position == 0) {
                            TreeMap<String, String> map = new TreeMap<>();
                            getData("登出", map, defaultCode);
                            alertView.dismiss();
                        } else {
                            alertView.dismiss();
                        }
                    }
                }).setCancelable(true);
                alertView.show();
            }
        });
        userLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        handLayout.setOnClickListener(this);
        locateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        guliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "market://details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        Bundle extras;
        switch (v.getId()) {
            case R.id.ll_hand:
                extras = new Bundle();
                // Passes on the values this screen was started with; getInt yields 0 and getString
                // yields null when a key is absent.
                extras.putInt("isHandUpdate", getIntent().getExtras().getInt("isHandUpdate"));
                extras.putString("newVersion", getIntent().getExtras().getString("newVersion"));
                forward(HandSettingAc.class, extras);
                break;
            case R.id.ll_user:
                forward(PersonUserAc.class);
                break;
            case R.id.ll_account:
                extras = new Bundle();
                // Joined with one space, so region code 44 and mobile 7000 give "44 7000". If
                // neither source has filled the fields yet, string concatenation gives "null
                // null".
                extras.putString("phone", mobileRegionCode + " " + mobile);
                forward(AccountSecurtiyAc.class, extras);
                break;
            case R.id.ll_locate:
                // Uses the picker built by applyLocale during initData.
                pickerView.show();
                break;

            case R.id.ll_about:
                extras = new Bundle();
                extras.putString("email", email);
                forward(AboutCenterAc.class, extras);
                break;
        }
    }

    /**
     * Opens a single-selection gallery without the camera tile, capped at one image of at most 20
     * * 1024 * 1024 = 20971520 bytes. Its result comes back in onActivityResult under code 1851.
     */
    private void openPhotoPicker() {
        PhotoPickerIntent photoPicker = new PhotoPickerIntent(context);
        photoPicker.setSelectModel(SelectModel.SINGLE);
        photoPicker.setShowCarema(false);
        photoPicker.setMaxTotal(1);
        ImageConfig photoPreviewIntent = new ImageConfig();
        photoPreviewIntent.maxSize = 20 * 1024 * 1024;

        photoPicker.setImageConfig(photoPreviewIntent);

        startActivityForResult(photoPicker, 1851);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and every request code is treated the same way.
        // A denial shows an explanation dialog; a grant opens the photo picker.
        boolean b = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!b) {
            AlertView alertView = new AlertView(getString(R.string.permisson), getString(R.string.permissoninfo), null, new String[]{getString(R.string.confirm1)}, null, PersonCenterAc.this, AlertView.Style.Alert, null);
            alertView.show();
        } else {
            openPhotoPicker();
        }
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);
        if (requestCode == 1853) {//获取个人信息
            if (result != null) {
                // The response is read as a TreeMap keyed by field name. Name and email fall back
                // to empty strings when absent.
                TreeMap<String, Object> map = (TreeMap<String, Object>) result;
                if (map.get("head_image") != null) {
                    ImageLoader.getInstance().displayImage(map.get("head_image").toString(), headImage, DisplayOptions.getOptions(-1, true, true));
                }
                nameText.setText(map.get("name") == null ? "" : map.get("name").toString());
                mobileRegionCode = map.get("regionCode").toString();
                mobile = map.get("mobile").toString();
                email = map.get("email") == null ? "" : map.get("email").toString();
            }
        }
        // On a successful upload the returned URL is shown at once, then sent with the stored
        // userId as the new head image under code 1854. This method takes no further action for
        // 1854.
        if (requestCode == 1852) {//上传头像
            if (result != null) {
                FileUploadResult fileUploadResult = (FileUploadResult) result;
                LogUtils.logInfo(fileUploadResult.getUrl());
                ImageLoader.getInstance().displayImage(fileUploadResult.getUrl(), headImage, DisplayOptions.getOptions(-1, true, true));
                TreeMap<String, String> head = new TreeMap<>();
                head.put("file", fileUploadResult.getUrl());
                head.put("id", PreferenceUtil.getString("userId", ""));
                getData("更新用户头像", head, 1854);
            }
        }

        // Local Realm data and the sync services are cleared first; then every activity in the
        // stack is finished and the login screen is opened.
        if (requestCode == defaultCode) {//登出
            RealmEntityServices.logout(context, realm);
            SynHandDataServiceManger.stopServices();//关闭所有服务
            finish();
            ActivityStack.getInstance().finishAllActivities();
            forward(LoginFirstAc.class);
        }
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo errorInfo) {
        super.onResponsFailed(requestCode, errorInfo);

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume so that changes made on screens opened from here show up
        // on return; the first launch therefore also requests it after initData.
        getData("得到用户信息", new TreeMap<String, String>(), 1853);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1851) {
                // The picker returns the chosen paths under select_result. Only the first path is
                // used, and an empty list shows a permission hint toast instead.
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                LogUtils.logInfo("list: list = [" + list.size());
                Uri mDestinationUri = null;
                if (list.size() > 0) {
                    mDestinationUri = Uri.fromFile(new File(list.get(0)));
                }
                if (mDestinationUri != null) {
                    cropImage(mDestinationUri, "SampleCropImage.jpg");
                } else {
                    showToast("未能选中图片，请检查相应权限是否开启");
                }

            } else if (requestCode == 1850) {
                // The camera result carries its image as a Uri in the content extra and goes
                // through the same crop step, under a different cache file name.
                Uri sourceUri = (Uri) data.getExtras().get("content");
                cropImage(sourceUri, "photoCamera.jpg");
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The cropped file is uploaded as the multipart field file with code 1852; its
                // success is handled in onSuccessResultHttpData.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    LogUtils.logInfo(resultUri.getPath());
                    final EntityProvider entityProvider = new EntityProvider();
                    entityProvider.addFile("file", new File(resultUri.getPath()));
                    getDataUpload("上传图片", entityProvider, null, 1852, "头像上传中....");
                } else {
                    showToast("剪切图片失败，请检查相应权限是否开启");
                }
            }
        }
    }

    private void cropImage(Uri sourceUri, String str) {
        // Each caller passes a fixed file name in the cache directory, so a new crop overwrites
        // the previous output of the same name.
        Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), str));
        UCrop uCrop = UCrop.of(sourceUri, mDestinationUri);
        // Starts at a 1:1 ratio, but free-style cropping lets the user change the frame shape. The
        // bottom controls are hidden and the output is JPEG.
        uCrop.withAspectRatio(1, 1);
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);

        int color = ContextCompat.getColor(this, R.color.back);
        options.setToolbarColor(color);
        options.setStatusBarColor(color);
        uCrop.withOptions(options);
        // The crop screen reports back through onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(this);
    }

    @Override
    public void onDestroy() {
        LogUtils.logDebug("onDestroy()");
        super.onDestroy();
        // Closed after super.onDestroy, pairing the getDefaultInstance call in initView.
        realm.close();
    }
}
