/*
 * Asks for the current password, sends it through getData with requestCode, and on success chooses
 * the next screen from the type extra. A type of "password" leads to AccountEditPasswordAc, and
 * any other value leads to AccountEditPhoneAc. Both forwards pass on the phone extra this screen
 * received. initView reads type and opens the keyboard after 500 ms, and initEvent links the clear
 * button to whether the field has text.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AccountInputPasswordAc extends BaseAc implements View.OnClickListener {
    // UI
    TextView  tipText;
    EditText  valueEdit;
    ImageView cleanButton;
    // 上下文
    Context context;
    // 请求码
    final int requestCode = 100;
    // 其他
    String type;

    /**
     * 初始化标题栏
     */
    @Override
    public void initTitleBar() {
        setBackButton();
        setRightButton(getString(R.string.next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is refused locally, and no request is sent.
                if (StringUtils.isBlank(valueEdit.getText().toString()) == true) {
                    showToast(getString(R.string.account_vfity_password1));
                } else {
                    TreeMap<String, String> parameter = new TreeMap<>();
                    // Only the password goes in the request; neither phone nor type is sent.
                    parameter.put("password", valueEdit.getText().toString());
                    getData("检查密码", parameter, requestCode);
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
        setContentView(R.layout.ac_account_input_password);
        tipText = (TextView) findViewById(R.id.tv_tip);
        valueEdit = (EditText) findViewById(R.id.et_value);
        cleanButton = (ImageView) findViewById(R.id.iv_clean);
        context = this;
        // type is read once here and must be non-null, because the success handler calls equals on
        // it.
        type = getIntent().getExtras().getString("type");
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
                // The clear button is shown exactly while the field is non-empty.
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
        if (requestCode == flag) {
            // For example, type "password" opens AccountEditPasswordAc, while "phone" or any other
            // string opens AccountEditPhoneAc.
            if (type.equals("password")) {
                Bundle bundle = new Bundle();
                // AccountEditPasswordAc does not read this extra; it builds the number from
                // preferences instead.
                bundle.putString("phone", getIntent().getExtras().getString("phone"));
                forward(AccountEditPasswordAc.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("phone", getIntent().getExtras().getString("phone"));
                // AccountEditPhoneAc needs this extra, because its initView reads phone from
                // getExtras for the tip text.
                forward(AccountEditPhoneAc.class, bundle);
            }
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
