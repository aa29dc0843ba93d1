/*
 * Collects a feedback message and an optional contact email, checks both, and submits them through
 * getData with requestCode. A success callback with that flag shows a toast and closes the screen.
 * The email field is prefilled from the email extra that AboutCenterAc passes on. A watcher keeps
 * a running character count beside the message. The back button asks for confirmation only when
 * the message is not blank, and otherwise leaves directly.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.TreeMap;

public class AboutFeedbackAc extends BaseAc implements View.OnClickListener {
    // UI
    TextView wordCountText;
    EditText contentEdit, emailEdit;
    // 上下文
    Context context;
    // 请求码
    final int requestCode = 100, requestCode2 = 100;
    // 其他
    AlertView alertView;

    /**
     * 初始化标题栏
     */
    @Override
    public void initTitleBar() {
        setLeftButtonRes(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isBlank(contentEdit.getText().toString())) {
                    // Position 0 is the only entry in the others array, the confirm label, and it
                    // leaves the screen. Any other position just closes the dialog. alertView is
                    // kept in a field because the listener needs it in order to dismiss.
                    alertView = new AlertView(getString(R.string.info), getString(R.string.notfeedback), getString(R.string.cancle), new String[]{getString(R.string.confirm)}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                finish();
                                alertView.dismiss();
                            } else {
                                alertView.dismiss();
                            }
                        }
                    }).setCancelable(true);
                    alertView.show();
                } else {
                    finish();
                }
            }
        });
        setRightButton(getString(R.string.submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                String email = emailEdit.getText().toString();
                // The content must be non-blank and pass isLengthBetween(content, 15, 200). For
                // example, a 10-character message fails and shows the length toast without sending
                // any request.
                if (StringUtils.isBlank(content) == false && DisplayOptions.isLengthBetween(content, 15, 200)) {
                    // The email is optional: a blank value passes, and a non-blank value must pass
                    // isEmail, so "abc" stops here with the email toast.
                    if (StringUtils.isBlank(email) == true || DisplayOptions.isEmail(email) == true) {
                        TreeMap<String, String> parameter = new TreeMap<>();
                        parameter.put("content", content);
                        // contact may be a blank string. TreeMap keeps its keys sorted, so contact
                        // comes before content in the parameters.
                        parameter.put("contact", email);
                        getData("提交反馈", parameter, requestCode);
                    } else {
                        showToast(getString(R.string.about_feed_submit_email));
                    }
                } else {
                    showToast(getString(R.string.about_feed_submit_lenght));
                }
            }
        });
    }

    /**
     * 创建视图
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_about_feedback);
        contentEdit = (EditText) findViewById(R.id.ed_content);
        wordCountText = (TextView) findViewById(R.id.tv_word);
        emailEdit = (EditText) findViewById(R.id.et_email);
        context = this;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Requires extras on the launching intent. A missing email key gives null, which leaves
        // the field empty.
        emailEdit.setText(getIntent().getExtras().getString("email"));
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; for example, 37 characters show "37/200". Nothing here
                // limits the input, and the 200 only matches the upper bound checked on submit.
                wordCountText.setText(s.length() + "/200");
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
        // Only flag requestCode (100) closes the screen; other flags stop at the base class
        // handling.
        if (requestCode == flag) {
            toaster.showSuccessToast(getString(R.string.about_feed_submit_sucess));
            finish();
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
