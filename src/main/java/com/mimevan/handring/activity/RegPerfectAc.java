/*
 * Collects the new user's sex, birthday, height, weight, daily step target and email, then submits
 * them with request code 100. initData fills the option lists and builds one picker per field, and
 * initEvent ties each text view to its picker. Each picker callback writes one field of the shared
 * user object and echoes the choice on screen. The Next button checks every field and sends the
 * user only when all are set. On a successful response for code 100, the returned user info is
 * saved through the Realm instance opened in initView, and the screen forwards to RegHandMatchAc.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.User;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

/**
 *
 * 注册用户界面
 */

public class RegPerfectAc extends BaseAc implements View.OnClickListener{
    /**
     * Read only after every picker field has passed its check, and then validated with
     * DisplayOptions.isEmail.
     */
    EditText emailEdit;
    TextView sexView;
    TextView birthdayView;
    TextView heightView;
    TextView weightView;
    TextView scoreView;

    private TimePickerView birthdayPicker;
    private OptionsPickerView sexPicker;
    private OptionsPickerView heightPicker;
    private OptionsPickerView weightPicker;
    private OptionsPickerView scorePicker;
    private Realm realm;
    private ArrayList<String> sexList = new ArrayList<>();
    private ArrayList<String> heightList = new ArrayList<>();
    private ArrayList<String> weightIntegerList = new ArrayList<>();
    private ArrayList<String> weightDecimalList = new ArrayList<>();
    private ArrayList<String> stepList = new ArrayList<>();

    Context context;
    /**
     * Only the picker callbacks fill this object, so a field stays blank until its picker is
     * confirmed. The default wheel positions set in the init methods are visual only and do not
     * fill the user.
     */
    User user = new User();
    /**
     * The same value 100 appears as a literal in onSuccessResultHttpData, so the two must change
     * together.
     */
    final int requestCode = 100;

    @Override
    public void initTitleBar() {
        setRightButton(getString(R.string.next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in a fixed order, and only the first blank field gets a toast.
                // With sex and birthday chosen but height not, the user sees only the height
                // prompt.
                if (StringUtils.isBlank(user.getSex())) {
                    showToast(getString(R.string.selectsex));
                } else if(StringUtils.isBlank(user.getBirthday())) {
                    showToast(getString(R.string.selectbirday));
                } else if(StringUtils.isBlank(user.getHeight())) {
                    showToast(getString(R.string.selectheight));
                } else if(StringUtils.isBlank(user.getWeight())) {
                    showToast(getString(R.string.selectweight));
                } else if(StringUtils.isBlank(user.getTargetStep())) {
                    showToast(getString(R.string.selectscore));
                } else if(!DisplayOptions.isEmail(emailEdit.getText().toString())) {
                    showToast(getString(R.string.emailformat));
                } else {
                    user.setEmail(emailEdit.getText().toString());
                    // A missing "userId" preference falls back to "1". Long.valueOf throws
                    // NumberFormatException if the stored text is not a decimal number.
                    user.setId(Long.valueOf(PreferenceUtil.getString("userId", "1")));
                    // The whole user object goes under the single key "user".
                    TreeMap<String, Object> parms = new TreeMap<>();
                    parms.put("user", user);
                    getData("完善用户信息", parms, requestCode);
                }
            }

        });


    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_reg_perfect);

        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        heightView = (TextView) findViewById(R.id.tv_height);
        weightView = (TextView) findViewById(R.id.tv_weight);
        scoreView = (TextView) findViewById(R.id.tv_score);
        emailEdit = (EditText) findViewById(R.id.ed_email);
        emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        context = this;
        realm = Realm.getDefaultInstance();

    }

    @Override
    public void initData() {

        toaster.showSuccessToast(getString(R.string.accountsuccess));
        //性别
        sexList.add("男");
        sexList.add("女");
        //身高
        for (int i = 60; i <= 220; i++) {
            heightList.add(i + "cm");
        }
        //体重
        for (int i = 30; i <=130; i++) {
            weightIntegerList.add("" + i);
        }
        // The unit suffix sits on the tenths wheel, so joining both wheels with "." gives strings
        // like "60.5kg".
        for (int i = 0; i < 10; i++) {
            weightDecimalList.add(i + "kg");
        }
        //目标步数
        for (long i = 1000; i <= 50000; i+=100) {
            stepList.add(String.valueOf(i));
        }
        // The lists must be filled before these calls, because the pickers take them in setPicker
        // and find their defaults with indexOf.
        applyLocale();
        initSexPicker();
        initHeightPicker();
        initWeightPicker();
        initStepPicker();
    }

    @Override
    public void initEvent() {
        birthdayView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        weightView.setOnClickListener(this);
        scoreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_birthday) {
            // Each picker is built in initData, so a click before that does nothing.
            if (birthdayPicker != null) {
                birthdayPicker.show(view);
            }
        } else  if (view.getId() == R.id.tv_sex) {
            if (sexPicker != null) {
                sexPicker.show();
            }
        } else  if (view.getId() == R.id.tv_height) {
            if (heightPicker != null) {
                heightPicker.show();
            }
        } else  if (view.getId() == R.id.tv_weight) {
            if (weightPicker != null) {
                weightPicker.show();
            }
        } else  if (view.getId() == R.id.tv_score) {
            if (scorePicker != null) {
                scorePicker.show();
            }
        }
    }

    private void applyLocale() {

        // Holds the current time and serves as the upper bound of the birthday range, so future
        // dates cannot be picked.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from zero, so (1900, 0, 1) is 1 January 1900.
        startDate.set(1900, 0, 1);


        //时间选择器
        birthdayPicker = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The stored value and the shown text use two different DateUtils formats, so the
                // view text cannot be read back as the saved birthday.
                user.setBirthday(DateUtils.formatDate(date));
                //选中事件回调
                birthdayView.setText(DateUtils.formatSlashDate(date));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Resetting the picker to the chosen date makes it reopen on that date instead of
                // the default.
                birthdayPicker.setDate(calendar);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setTitleText("生日")
                .setRangDate(startDate, selectedDate)// 1900年至今
                .isDialog(true)
                .build();

        // The null check guards the bottom-sheet styling below. The container fills the width with
        // no side margins and sits at the bottom of the dialog window.
        Dialog mDialog = birthdayPicker.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            birthdayPicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }

        }

        //默认生日
        Calendar birth = Calendar.getInstance();
        // Sets only the wheel's starting date. The user's birthday stays blank until a date is
        // confirmed.
        birth.setTime(DateUtils.parseDate("1995-06-15"));
        birthdayPicker.setDate(birth);
    }

    /**
     * 初始化性别选择
     */
    private void initSexPicker() {

        sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                user.setSex(sexList.get(options1));
                sexView.setText(sexList.get(options1));
                // Each callback moves its wheel back to the confirmed index, so the picker reopens
                // on the last choice.
                sexPicker.setSelectOptions(options1);
            }
        }).setTitleText("性别")
                .build();

        sexPicker.setPicker(sexList);
    }

    /**
     * 初始化身高选择
     */
    private void initHeightPicker() {

        heightPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                user.setHeight(heightList.get(options1));
                heightView.setText(heightList.get(options1));
                heightPicker.setSelectOptions(options1);
            }
        }).setTitleText("身高")
                .build();

        heightPicker.setPicker(heightList);
        // If "175cm" were outside heightList, indexOf would return -1. Any default must stay
        // inside the range built in initData.
        heightPicker.setSelectOptions(heightList.indexOf("175cm"));
    }

    /**
     * 初始化体重选择
     */
    private void initWeightPicker() {

        weightPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                user.setWeight(weightIntegerList.get(options1) + "." +  weightDecimalList.get(options2));
                weightView.setText(weightIntegerList.get(options1) + "." +  weightDecimalList.get(options2));
                weightPicker.setSelectOptions(options1, options2);
            }
        })
                .setTitleText("体重")
                .build();

        // There are two independent wheels with no third level. The linked options are not
        // cascaded, so any whole value pairs with any tenths value.
        weightPicker.setNPicker(weightIntegerList, weightDecimalList, null);
        // The wheels start at 60.0kg, which is index 30 and index 0.
        weightPicker.setSelectOptions(weightIntegerList.indexOf("60"), weightDecimalList.indexOf("0kg"));

    }


    /**
     * 初始化目标步数选择
     */
    private void initStepPicker() {

        scorePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                user.setTargetStep(stepList.get(options1));
                scoreView.setText(stepList.get(options1));
                scorePicker.setSelectOptions(options1);
            }
        }).setTitleText("目标步数")
                .build();

        scorePicker.setPicker(stepList);
        // The wheel starts on 10000 steps, which is index 90 in stepList.
        scorePicker.setSelectOptions(stepList.indexOf("10000"));
    }

    /**
     * 用户信息提交成功跳转到选择手环
     */
    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {

        super.onSuccessResultHttpData(requestCode, data);
        // Responses for other request codes fall through with only the superclass handling.
        if (requestCode ==  100) {
            if (data != null) {

                // The response is expected as a TreeMap whose "resultInfoName" entry is itself a
                // map of user fields. Other shapes would throw ClassCastException here.
                TreeMap<String, Object> maps=(TreeMap<String, Object>)data;
                //完毕用户信息
                TreeMap map=(TreeMap)maps.get("resultInfoName");
                // Uses the Realm opened in initView, which stays open until onDestroy closes it.
                RealmEntityServices.perfactUserInfo(realm, map);
                forward(RegHandMatchAc.class);
            }
        }

    }
    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo error) {
        super.onResponsFailed(requestCode, error);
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
    public void onDestroy() {
        LogUtils.logDebug("onDestroy()");
        super.onDestroy();
        // Closed after super.onDestroy, matching the instance opened in initView.
        realm.close();
    }
}
