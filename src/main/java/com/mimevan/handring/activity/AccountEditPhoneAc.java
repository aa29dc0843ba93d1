/*
 * Takes a new phone number with a region code and sends the combined number through getData with
 * requestCode3 (101). On success it forwards the number and region code to AccountSmsPhoneAc.
 * Tapping the region text or icon opens RegionSelectAc for result with requestCode (100), and
 * onActivityResult writes the returned code into regionText. The current number from the phone
 * extra is shown in the tip, and the keyboard opens after a delay, as on the other account
 * screens.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AccountEditPhoneAc extends BaseAc implements View.OnClickListener {
    // UI
    TextView  tipText, regionText;
    EditText  valueEdit;
    ImageView cleanButton, regionIcon;
    // 上下文
    Context context;
    // 请求码
    private final int requestCode = 100, requestCode2 = 100, requestCode3 = 101;
    // 其他
    String phone;

    /**
     * 初始化标题栏
     */
    @Override
    public void initTitleBar() {
        setLeftButton(getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().popTo(AccountSecurtiyAc.class);
            }
        });
        setRightButton(getString(R.string.next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(valueEdit.getText().toString()) == true) {
                    toaster.showCustomToast(getString(R.string.inputphone2));
                } else {
                    TreeMap<String, String> parameter = new TreeMap<>();
                    // The region text and the number are joined by one space, so "A" and "123"
                    // give "A 123".
                    parameter.put("mobile", regionText.getText().toString() + " " + valueEdit.getText().toString());
                    getData("检查手机是否存在", parameter, requestCode3);
                }
            }
        });
    }

    /**
     * 创建视图
     */
    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_account_edit_phone);
        tipText = (TextView) findViewById(R.id.tv_tip);
        valueEdit = (EditText) findViewById(R.id.et_value);
        cleanButton = (ImageView) findViewById(R.id.iv_clean);
        regionText = (TextView) findViewById(R.id.tv_region);
        regionIcon = (ImageView) findViewById(R.id.iv_region);
        context = this;
        // Requires extras; AccountInputPasswordAc supplies this phone value when it forwards here.
        phone = getIntent().getExtras().getString("phone");
        tipText.setText(getString(R.string.account_edit_phone_tip) + " " + phone);
        // The task shows the keyboard once after 500 ms and then cancels its Timer, so the
        // background timer thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) valueEdit.getContext().getSystemService(context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(valueEdit, 0);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

    }

    /**
     * 普通事件监听
     */
    @Override
    public void onClick(View v) {
        // Shared by regionText and regionIcon, which both register this activity as their listener
        // in initEvent.
        forwardForResult(RegionSelectAc.class, requestCode);
    }

    /**
     * 处理onActivityResult返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves regionText unchanged. Case 100 expects data that
        // carries a code extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    regionText.setText(data.getExtras().getString("code"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        regionText.setOnClickListener(this);
        regionIcon.setOnClickListener(this);
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher, which hides the button on its own.
                valueEdit.setText("");
                cleanButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 成功获取到数据
     */
    @Override
    public void onSuccessResultHttpData(int flag, Object object) {
        super.onSuccessResultHttpData(flag, object);
        // The fields are read again at callback time, so any edit made while the request ran is
        // what gets forwarded. For example, region "A" and number "123" give phone "A 123" and
        // regionCode "A".
        if (requestCode3 == flag) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", regionText.getText().toString() + " " + valueEdit.getText().toString());
            bundle.putString("regionCode", regionText.getText().toString());
            forward(AccountSmsPhoneAc.class, bundle);
        }
    }

    /**
     * 处理没有成功获取到数据
     */
    @Override
    public void onResponsFailed(int flag, HttpErrorInfo errorInfo) {
        super.onResponsFailed(flag, errorInfo);
    }

    /**
     * 结束该界面
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 界面继续
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 界面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
