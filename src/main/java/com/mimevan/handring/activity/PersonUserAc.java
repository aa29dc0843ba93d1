/*
 * Lets the signed-in user view and edit their profile (name, email, sex, birthday, height, weight,
 * step goal and avatar), keeping a local Realm copy in step with the server. On start it loads the
 * profile from the server when online, or from Realm when offline. After that, each edit goes into
 * the shared userDto. Most edits resend the whole profile through applyLocale, and that request's
 * success writes userDto to Realm and refreshes the labels. The avatar is taken by camera or
 * gallery, cropped square with UCrop, uploaded, and its returned URL is then sent as a separate
 * avatar update.
 */
package com.mimevan.handring.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.ImageConfig;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevan.androidbase.base.network.EntityProvider;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.view.SelectableRoundedImageView;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.FileUploadResult;
import com.mimevan.handring.entity.UserDto;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.view.BaseAc;
import com.yalantis.ucrop.UCrop;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 用户详细信息编辑
 */
public class PersonUserAc extends BaseAc implements View.OnClickListener {

    //请求修改用户基础信息的id
    final int requestCodeInfo = 100;
    //修改用户名
    final int requestCodeName = 101;
    /**
     * Request id for the name-only update sent from onActivityResult.
     */
    final int requestCodeNameResult = 102;

    //修改邮箱
    final int requestCodeEmail = 103;

    /**
     * Labels showing each profile value; the picker callbacks, onSuccessResultHttpData and
     * showUserInfo all write to them.
     */
    TextView sexText, birthdayText, heightText, weightText, scoreText, nameText, emailText;
    /**
     * 头像显示
     */
    SelectableRoundedImageView headImage;
    /**
     * 各项信息设置区域
     */
    LinearLayout sexLayout, birthdayLayout, heightLayout, weightLayout, scoreLayout, nameLayout, emailLayout;
    /**
     * 头像设置区域
     */
    LinearLayout headImageLayout;
    /**
     * The pickers are built in initData, so they stay null until it runs; onClick checks for that
     * before showing them.
     */
    private TimePickerView birthdayPicker;
    private OptionsPickerView sexPicker;
    private OptionsPickerView heightPicker;
    private OptionsPickerView weightPicker;
    /**
     * Option lists filled in initData; a picker callback turns its selected indices back into
     * these strings.
     */
    private ArrayList<String> sexOptions = new ArrayList<>();
    private ArrayList<String> heightOptions = new ArrayList<>();
    private ArrayList<String> weightIntegerOptions = new ArrayList<>();

    /**
     * Set to this activity in initView; the pickers, the avatar dialog and the photo picker all
     * use it as their context.
     */
    Context context;
    private ArrayList<String> weightDecimalOptions = new ArrayList<>();
    private OptionsPickerView targetStepPicker;
    private ArrayList<String> targetStepOptions = new ArrayList<>();
    /**
     * Opened in initView and closed in onDestroy; every Realm read and save on this screen goes
     * through this instance.
     */
    private Realm realm;
    //新的用户对象
    UserDto userDto = new UserDto();

    @Override
    public void initTitleBar() {
        // The back button just closes the screen and saves nothing; changes made here are already
        // sent as they happen.
        setLeftButtonRes(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds every view and opens Realm; initData reads context, realm and these views, so this
     * must run before it.
     */
    @Override
    @TargetApi(23)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_person_user);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        scoreText = (TextView) findViewById(R.id.tv_score);
        nameText = (TextView) findViewById(R.id.tv_name);
        emailText = (TextView) findViewById(R.id.ed_email);
        headImage = (SelectableRoundedImageView) findViewById(R.id.headimage);
        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        heightLayout = (LinearLayout) findViewById(R.id.ll_height);
        weightLayout = (LinearLayout) findViewById(R.id.ll_weight);
        scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        headImageLayout = (LinearLayout) findViewById(R.id.ll_heard_image);
        context = this;
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initEvent() {
        birthdayLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        headImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bottom action sheet with two items: index 0 takes a photo and index 1 picks from
                // the gallery. Cancel does nothing.
                new AlertView(getString(R.string.image_header), null, getString(R.string.cancle), null, new String[]{getString(R.string.camera), getString(R.string.photo)}, context, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o1, int position) {
                        if (position == 0) {
                            // Request id 1850 returns a Uri in the "content" extra, which
                            // onActivityResult passes to the cropper.
                            forwardForResult(CameraAc.class, 1850);
                        } else if (position == 1) {
                            // The gallery goes through a permission check first; the picker opens
                            // either at once or after the user grants permission.
                            checkStoragePermission();
                        }
                    }
                }).show();

            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // ModifyUserAc receives the tip, hint, title and current value, and returns the
                // new name in the "value" extra under requestCodeName.
                b.putString("tip", getString(R.string.vailduser1));
                b.putString("hint", getString(R.string.inputuser1));
                b.putString("title", getString(R.string.user));
                b.putString("value", nameText.getText().toString());
                forwardForResult(ModifyUserAc.class, requestCodeName, b);
            }
        });
        //修改邮箱
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("value", emailText.getText().toString());
                // ModifyEmailAc gets the current email and returns the new one in "value", which
                // is handled under requestCodeEmail.
                forwardForResult(ModifyEmailAc.class, requestCodeEmail, b);
            }
        });
    }

    @Override
    public void initData() {

        sexOptions.add("男");
        sexOptions.add("女");
        // 60 to 220 inclusive gives 161 entries, "60cm" through "220cm".
        for (int i = 60; i <= 220; i++) {
            heightOptions.add(i + "cm");
        }
        // Whole kilograms 30 to 130 (101 entries); the tenths wheel below holds "0kg" to "9kg".
        for (int i = 30; i <= 130; i++) {
            weightIntegerOptions.add("" + i);
        }
        for (int i = 0; i < 10; i++) {
            weightDecimalOptions.add("" + i + "kg");
        }
        // 1000 to 50000 in steps of 100 gives 491 entries; for example, "10000" is at index 90.
        for (long i = 1000l; i <= 50000; i += 100) {
            targetStepOptions.add(String.valueOf(i));
        }
        initBirthdayPicker();
        initSexPicker();
        initHeightPicker();
        initWeightPicker();
        initTargetStepPicker();
        // Online, the profile arrives by request 1853 and is shown in onSuccessResultHttpData.
        // Offline, it is read from Realm right away.
        if (DisplayOptions.isOnline(this.context)) {
            TreeMap<String, Object> map = new TreeMap<>();
            getData("得到所有用户信息", map, 1853);
        } else {

            UserDto u = RealmEntityServices.getPersonUserInfo(realm);
            // Only the offline path shows the avatar from stored bytes; the online path loads it
            // by URL instead.
            if (u.getHeadImageByte() != null) {
                Glide.with(context).load(u.getHeadImageByte()).into(headImage);
            }
            showUserInfo(u);

            // Each field is copied into the activity's own userDto, so later picker edits change
            // that object and not the one returned from Realm.
            userDto.setAddress(u.getAddress());
            userDto.setBirthday(u.getBirthday());
            userDto.setCreatetime(u.getCreatetime());
            userDto.setEmail(u.getEmail());
            userDto.setHeadImage(u.getHeadImage());
            userDto.setHeight(u.getHeight());
            userDto.setMobile(u.getMobile());
            userDto.setMobileRegionCode(u.getMobileRegionCode());
            userDto.setName(u.getName());
            userDto.setId(u.getId());
            userDto.setSex(u.getSex());
            userDto.setWeight(u.getWeight());
            userDto.setTargetStep(u.getTargetStep());
        }
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own picker. The null checks skip a click that comes before initData
        // has built the pickers.
        if (v.getId() == R.id.ll_birthday && null != birthdayPicker) {
            birthdayPicker.show(v);
        } else if (v.getId() == R.id.ll_sex && null != sexPicker) {
            sexPicker.show();
        } else if (v.getId() == R.id.ll_height && null != heightPicker) {
            heightPicker.show();
        } else if (v.getId() == R.id.ll_weight && null != weightPicker) {
            weightPicker.show();
        } else if (v.getId() == R.id.ll_score && null != targetStepPicker) {
            targetStepPicker.show();
        }


    }

    /**
     * Sends the whole profile, not just the changed field: name, weight, targetStep, sex, height,
     * email, birthday and id. Createtime is set to now on userDto but is not part of the JSON. If
     * building the JSON throws, no request is sent.
     */
    private void applyLocale() {
        userDto.setCreatetime(DateUtils.formatDate(new Date()));
        TreeMap<String, Object> map = new TreeMap<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("name", userDto.getName());
            jsonObject.put("weight", userDto.getWeight());
            jsonObject.put("targetStep", userDto.getTargetStep());
            jsonObject.put("sex", userDto.getSex());
            jsonObject.put("height", userDto.getHeight());
            jsonObject.put("email", userDto.getEmail());
            jsonObject.put("birthday", userDto.getBirthday());
            jsonObject.put("id", userDto.getId());

            // The server receives the profile as one JSON string under the "user" key. Its success
            // (requestCodeInfo) saves userDto to Realm.
            map.put("user", jsonObject.toString());
            getData("完善用户信息", map, requestCodeInfo);
        } catch (Exception e) {

        }
    }

    private void initBirthdayPicker() {

        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months start at 0, so this is 1 January 1900. The selectable range runs from
        // that date to today.
        startDate.set(1900, 0, 1);
        birthdayPicker = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date is stored as a formatted string and sent at once with the rest
                // of the profile.
                userDto.setBirthday(DateUtils.formatDate(date));
                applyLocale();
                Calendar ca = Calendar.getInstance();
                ca.setTime(date);
                // Moves the wheel to the chosen date, so the picker opens on it next time instead
                // of the default.
                birthdayPicker.setDate(ca);

            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText("生日")
                .setRangDate(startDate, selectedDate).isDialog(true).build();
        // The picker is built as a dialog. Its content is stretched to full width and pinned to
        // the bottom of the window, with a slide animation.
        Dialog mDialog = birthdayPicker.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            birthdayPicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                //修改底部进出动画
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                //修改位置
                dialogWindow.setGravity(Gravity.BOTTOM);
            }

        }
        Calendar ca = Calendar.getInstance();

        // Default wheel position until the user picks a date. It does not come from the stored
        // birthday.
        ca.setTime(DateUtils.parseDate("1995-06-15"));

        birthdayPicker.setDate(ca);
    }

    private void initSexPicker() {
        sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Index 0 or 1 maps to the stored text "男" or "女"; sex is kept as that label, not
                // as a code.
                userDto.setSex(sexOptions.get(options1));
                applyLocale();
                sexPicker.setSelectOptions(options1);

            }
        })
                .setTitleText("性别")
                .build();
        sexPicker.setPicker(sexOptions);
    }

    private void initHeightPicker() {
        heightPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Height is stored with its unit, for example "175cm", exactly as the option
                // reads.
                userDto.setHeight(heightOptions.get(options1));
                applyLocale();
                heightPicker.setSelectOptions(options1);


            }
        })
                .setTitleText("身高")
                .build();
        heightPicker.setPicker(heightOptions);
        // Opens on index 115 ("175cm") until the user picks something.
        heightPicker.setSelectOptions(heightOptions.indexOf("175cm"));
    }

    private void initWeightPicker() {
        weightPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The two wheels are joined as text. For example, indices 42 and 5 give "72" + "."
                // + "5kg" = "72.5kg".
                userDto.setWeight(weightIntegerOptions.get(options1) + "." + weightDecimalOptions.get(options2));
                applyLocale();
                weightPicker.setSelectOptions(options1, options2);

            }
        })
                .setTitleText("体重")
                .build();
        // Independent wheels: any whole value can pair with any tenth. The null third list leaves
        // only two wheels.
        weightPicker.setNPicker(weightIntegerOptions, weightDecimalOptions, null);
        // Defaults to index 30 ("60") and index 0 ("0kg"), which reads as 60.0kg.
        weightPicker.setSelectOptions(weightIntegerOptions.indexOf("60"), weightDecimalOptions.indexOf("0kg"));
    }

    private void initTargetStepPicker() {
        targetStepPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The step goal is kept as a string such as "10000", not as a number.
                userDto.setTargetStep(targetStepOptions.get(options1));
                applyLocale();
                targetStepPicker.setSelectOptions(options1);


            }
        })
                .setTitleText("目标步数")

                .build();
        targetStepPicker.setPicker(targetStepOptions);
        // Opens on index 90 ("10000") until the user picks something.
        targetStepPicker.setSelectOptions(targetStepOptions.indexOf("10000"));
    }

    @Override
    public void onSuccessResultHttpData(int requestId, Object o) {
        super.onSuccessResultHttpData(requestId, o);

        // The success of the profile request: only now is userDto written to Realm and shown. Name
        // and email are not set here, because onActivityResult already wrote them.
        if (requestCodeInfo == requestId && o != null) {


            RealmEntityServices.savePersonUserInfo(realm, userDto);


            // The stored birthday string is parsed and reformatted with slashes for display.
            birthdayText.setText(DateUtils.formatSlashDate(DateUtils.parseDate(userDto.getBirthday())));
            sexText.setText(userDto.getSex());
            heightText.setText(userDto.getHeight());
            weightText.setText(userDto.getWeight());
            scoreText.setText(userDto.getTargetStep());
        }

        //得到所有的用户信息
        if (1853 == requestId && o != null) {
            // Replaces the working object with the server's copy. From here on, picker edits
            // change this object.
            userDto = (UserDto) o;
            if (userDto.getHeadImage() != null)
                ImageLoader.getInstance().displayImage(userDto.getHeadImage().toString(), headImage, DisplayOptions.getOptions(-1, true, true));
            showUserInfo(userDto);
            RealmEntityServices.savePersonUserInfo(realm, userDto);
        }
        //头像上传成功

        if (requestId == 1852 && o != null) {
            FileUploadResult r = (FileUploadResult) o;
            LogUtils.logInfo(r.getUrl());
            // The new avatar is shown from its upload URL straight away, before request 1854
            // records it on the profile.
            ImageLoader.getInstance().displayImage(r.getUrl(), headImage, DisplayOptions.getOptions(-1, true, true));


            //请求修改头像
            TreeMap<String, Object> map = new TreeMap<>();
            map.put("file", r.getUrl());
            // The user id comes from preferences under "userId", and defaults to an empty string
            // when it is not set.
            map.put("id", PreferenceUtil.getString("userId", ""));
            getData("更新用户头像", map, 1854);

            //把url复制到userdto中
            userDto.setHeadImage(r.getUrl());
            // Saves the new URL locally so the avatar survives without another fetch.
            RealmEntityServices.savePersonUserInfo(realm, userDto);
        }
    }

    private void showUserInfo(UserDto u) {
        nameText.setText(u.getName());
        sexText.setText(u.getSex());
        // A null birthday shows as empty; otherwise every "-" becomes "/" for display.
        birthdayText.setText(u.getBirthday() == null ? "" : u.getBirthday().replaceAll("-", "/"));
        heightText.setText(u.getHeight());
        weightText.setText(u.getWeight());
        emailText.setText(u.getEmail());
        scoreText.setText(u.getTargetStep());
    }

    @Override
    public void onResponsFailed(int requestId, HttpErrorInfo errorInfo) {
        super.onResponsFailed(requestId, errorInfo);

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

    /**
     * 检查读取SD卡的权限,是否需要申请
     */
    private void checkStoragePermission() {

        // Runtime permissions only exist from API 23 (M). On older versions the permission is
        // granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestReadStoragePermission(1880);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    /**
     * 申请进行读取SD卡权限
     *
     * @param requestCode 权限请求码
     */
    @TargetApi(23)
    private void requestReadStoragePermission(int requestCode) {


        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The user's answer comes back in onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 拒绝权限，进行相关提示
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {


            new AlertView(getString(R.string.permisson)

                    , getString(R.string.permissoninfo)

                    , null
                    , new String[]{getString(R.string.confirm1)}
                    , null
                    , this
                    , AlertView.Style.Alert, null).show();

        } else {
            // Permission granted, so the picker opens now, the same as when it was already held.
            openImagePicker();
        }
    }

    /**
     * 启动图片选择器,通过Activity OnResult返回选择结果
     */
    private void openImagePicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(this.context);
        // Single selection with no camera tile and at most one image, so the result list holds at
        // most one path.
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(false);
        intent.setMaxTotal(1);
        ImageConfig config = new ImageConfig();
        // The size limit is 20 × 1024 × 1024 = 20,971,520 bytes.
        config.maxSize = 1024 * 1024 * 20;
        intent.setImageConfig(config);
        startActivityForResult(intent, 1851);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled; a cancel or failure from any screen is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The cropper's result. The cropped file is uploaded as multipart part "file"
                // under request 1852, and its success starts the avatar update.
                case UCrop.REQUEST_CROP:
                    final Uri resultUri2 = UCrop.getOutput(data);
                    if (resultUri2 != null) {


                        LogUtils.logInfo(resultUri2.getPath());

                        EntityProvider e = new EntityProvider();

                        e.addFile("file", new File(resultUri2.getPath()));
                        getDataUpload("上传图片", e, null, 1852, "头像上传中....");
                        break;
                    }

                    else showToast("剪切图片失败，请检查相应权限是否开启");
                    // Reached only when UCrop returned no output Uri.
                    break;
                //用户名修改
                case requestCodeName:
                    // The new name is shown and stored at once, then sent by itself, without a
                    // full profile resend.
                    String value = (String) data.getExtras().get("value");
                    nameText.setText(value);
                    userDto.setName(value);
                    TreeMap<String, Object> map = new TreeMap<>();
                    map.put("name", value);
                    getData("更新用户名称", map, requestCodeNameResult);
                    break;
                //邮箱修改成功

                case requestCodeEmail:
                    value = (String) data.getExtras().get("value");
                    emailText.setText(value);
                    userDto.setEmail(value);
                    // Unlike the name, a new email goes out with the whole profile through
                    // applyLocale.
                    applyLocale();
                    break;
                case 1850://启动 图片剪裁并且上传服务器
                    // The camera screen returns its image Uri in the "content" extra.
                    Uri resultUri = (Uri) data.getExtras().get("content");

                    // Camera and gallery images are cropped into different cache file names, so
                    // the two sources never share an output file.
                    cropImage(resultUri, "photoCamera.jpg");//剪裁图片
                    break;
                case 1851://启动图片剪裁并上传服务器
                    // The photo picker returns its chosen paths under "select_result". Only the
                    // first one is used.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    LogUtils.logInfo("list: list = [" + list.size());
                    Uri path = null;
                    if (list.size() > 0)
                        path = Uri.fromFile(new File(list.get(0)));
                    // An empty selection leaves the path null and shows a toast instead of
                    // cropping.
                    if (path != null)
                        cropImage(path, "SampleCropImage.jpg");
                    else
                        showToast("未能选中图片，请检查相应权限是否开启");

                    break;
                default:
                    break;

            }
        }


    }


    /**
     * 启动图片剪裁的工具
     *
     * @param uri           待剪裁的图片
     * @param cacheFilePath 图片缓存地址
     */
    private void cropImage(Uri uri, String cacheFilePath) {

        // The cropped result is written to a file in the app cache directory, under the given
        // name.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), cacheFilePath)));

        // A 1:1 aspect ratio with the bottom controls hidden fixes the crop to a square. The
        // circular dim layer shows the round avatar shape, but the output is still a square JPEG.
        uCrop.withAspectRatio(1, 1);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setCircleDimmedLayer(true);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.back));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.back));
        uCrop.withOptions(options);
        // The cropper returns to this activity's onActivityResult with UCrop.REQUEST_CROP.
        uCrop.start(this);

    }

    @Override
    public void onDestroy() {
        LogUtils.logDebug("onDestroy()");
        super.onDestroy();
        // The Realm instance opened in initView is closed here, so nothing on this screen may
        // touch realm after onDestroy.
        realm.close();
    }
}
