/*
 * Shows the contact screen and, when the email text is tapped, copies it to the system clipboard
 * and confirms with a success toast. initView finds the email view that initEvent later wires up.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

public class AboutContactAc extends BaseAc implements View.OnClickListener {
    // UI
    TextView emailText;
    // 上下文
    Context context;
    // 请求码
    final int requestCode = 100, requestCode2 = 100;

    /**
     * 初始化标题栏
     */
    @Override
    public void initTitleBar() {
        setBackButton();
    }

    /**
     * 创建视图
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_about_contact);
        // 邮箱
        emailText = (TextView) findViewById(R.id.tv_email);
        context = this;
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
        // 邮箱
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager  cm   =(ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                // The clip label is "email", and the copied text is whatever the TextView shows at
                // tap time, so changing the layout text changes what gets copied.
                ClipData cMydata = ClipData.newPlainText("email",emailText.getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(cMydata);
                // Shown right after setPrimaryClip returns; the toast does not read the clipboard
                // back.
                toaster.showSuccessToast(getString(R.string.about_email_conpy));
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
        // Only delegates to the base class, since this screen sends no requests.
        super.onSuccessResultHttpData(flag, object);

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
