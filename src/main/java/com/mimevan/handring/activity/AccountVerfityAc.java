/*
 * Lets the user choose how to prove their identity before a phone or password change: by SMS code
 * in AccountSmsAc or by password in AccountInputPasswordAc. Both rows pass on the "phone" and
 * "type" extras from the launching intent unchanged, and this screen sends no requests of its own.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

public class AccountVerfityAc extends BaseAc implements View.OnClickListener {
    Context context;
    /**
     * 按钮
     */
    LinearLayout smsLayout, passwordLayout;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_account_verfity);
        smsLayout = (LinearLayout) findViewById(R.id.ll_sms);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        context = this;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are read at tap time from the launching intent; getExtras() returns null
                // when there are none, so the "phone" and "type" bundle is required.
                Bundle bundle=new Bundle();
                String phone=getIntent().getExtras().getString("phone");
                String type=getIntent().getExtras().getString("type");
                bundle.putString("phone",phone);
                bundle.putString("type",type);
                // AccountSmsAc uses the forwarded type to pick the password or phone edit screen
                // after the code is verified.
                forward(AccountSmsAc.class,bundle);
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                String phone=getIntent().getExtras().getString("phone");
                String type=getIntent().getExtras().getString("type");
                bundle.putString("phone",phone);
                bundle.putString("type",type);
                // The password check receives the same phone and type bundle as the SMS route.
                forward(AccountInputPasswordAc.class,bundle);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo httpErrorInfo) {
        super.onResponsFailed(requestCode, httpErrorInfo);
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
}
