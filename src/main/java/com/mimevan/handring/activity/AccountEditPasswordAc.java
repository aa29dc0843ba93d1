/*
 * Takes a new password and submits it, together with the stored phone number, through getData. A
 * success with a non-null result shows a toast and calls ActivityStack.popTo with
 * AccountSecurtiyAc, which is the same call the cancel button makes. initView builds the mobile
 * string from preferences and opens the keyboard after a short delay. initEvent ties a clear
 * button to whether the field is empty. The phone extra passed by AccountInputPasswordAc is not
 * read here.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AccountEditPasswordAc extends BaseAc implements View.OnClickListener {
    // UI
    TextView  tipText;
    EditText  valueEdit;
    ImageView cleanButton;
    // 上下文
    Context context;
    // 请求码
    final int requestCode = 100;
    // 其他
    String    mobile;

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
        setRightButton(getString(R.string.finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only blank input is refused on this side; no length or strength rule is applied
                // before sending.
                if (StringUtils.isBlank(valueEdit.getText().toString()) == true) {
                    showToast(getString(R.string.inputnewPassword1));
                } else {
                    TreeMap<String, String> parameter = new TreeMap<>();
                    parameter.put("mobile", mobile);
                    parameter.put("password", valueEdit.getText().toString());
                    getData("修改密码", parameter, requestCode);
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
        setContentView(R.layout.ac_account_edit_password);
        tipText = (TextView) findViewById(R.id.tv_tip);
        valueEdit = (EditText) findViewById(R.id.et_value);
        cleanButton = (ImageView) findViewById(R.id.iv_clean);
        context = this;
        // The region code and the phone are joined by one space, so "A" and "123" give "A 123". If
        // both preferences are missing, the value is a single space and is still sent.
        mobile = PreferenceUtil.getString("mobileRegionCode", "") + " " + PreferenceUtil.getString("phone", "");
        // java.util.Timer runs the task on its own background thread after 500 ms. The cancel
        // inside the task ends that thread, which would otherwise stay alive after the single run.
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
     * 初始化事件
     */
    @Override
    public void initEvent() {
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly while the field holds at least one
                // character.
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
                // setText("") fires the watcher, which already hides the button; the explicit hide
                // keeps the state right even without the watcher.
                valueEdit.setText("");
                cleanButton.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 普通事件监听
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 成功获取到数据
     */
    @Override
    public void onSuccessResultHttpData(int flag, Object object) {
        super.onSuccessResultHttpData(flag, object);
        // Needs both the matching flag and a non-null result; a null result leaves the user on
        // this screen with the typed password.
        if (requestCode == flag && object != null) {
            toaster.showSuccessToast(getString(R.string.password_success));
            ActivityStack.getInstance().popTo(AccountSecurtiyAc.class);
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
