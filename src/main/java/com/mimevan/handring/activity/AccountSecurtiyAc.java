/*
 * Shows the account security screen with the stored region code and phone, and routes taps to the
 * phone change, password change or account removal screens. The phone and password rows both open
 * AccountVerfityAc with the phone from the launching intent plus a "type" of "phone" or
 * "password". Later screens pass that type along and use it to pick the edit screen. A Realm
 * instance opened in initView is used by the unregister success branch and closed in onDestroy.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.R;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.service.data.SynHandDataServiceManger;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;

public class AccountSecurtiyAc extends BaseAc implements View.OnClickListener {
    Context context;

    /**
     * 按钮
     */
    LinearLayout logoffLayout, phoneLayout,passwordLayout;

    /**
     * 文本
     */
    TextView phoneText;

    /**
     * Opened in initView and closed in onDestroy, so the two calls must stay paired.
     */
    private Realm realm;
    /**
     * Request code matched in onSuccessResultHttpData; it has the same value, 1001, that
     * AccountUnRegAc uses for its unregister request.
     */
    final int unRegRequestCode = 1001;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_account_secutriy);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        logoffLayout = (LinearLayout) findViewById(R.id.ll_logoff);
        context = this;
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initData() {
        // getExtras() returns null when the activity was started without extras, so this line
        // needs the "phone" extra bundle; onResume later sets this view again from preferences.
        String phone = getIntent().getExtras().getString("phone");
        phoneText.setText(phone);
    }

    @Override
    public void initEvent() {
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                String phone=getIntent().getExtras().getString("phone");
                bundle.putString("phone",phone);
                // AccountSmsAc sends "password" to AccountEditPasswordAc and any other type, such
                // as "phone", to AccountEditPhoneAc.
                bundle.putString("type","phone");
                forward(AccountVerfityAc.class,bundle);
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                String phone=getIntent().getExtras().getString("phone");
                bundle.putString("phone",phone);
                bundle.putString("type","password");
                forward(AccountVerfityAc.class,bundle);
            }
        });

        logoffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal request itself, with its two-tap confirmation, is sent from
                // AccountUnRegAc.
                forward(AccountUnRegAc.class);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);
        if (unRegRequestCode == requestCode) {
            // Local account data is cleared while the realm is still open, because it is closed
            // only in onDestroy. Sync is then stopped, and the whole stack is finished before
            // LoginFirstAc is started.
            RealmEntityServices.unReg(context, realm);
            //停止后台服务
            SynHandDataServiceManger.stopServices();
            finish();
            ActivityStack.getInstance().finishAllActivities();
            forward(LoginFirstAc.class);
        }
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
        // Preferences are read on every resume, so after AccountSmsPhoneAc writes these two keys
        // and pops back here, the new number shows. For example, regionCode "+86" and phone "123"
        // give "+86 123", and two missing keys give a single space.
        String phone=PreferenceUtil.getString("phone","");
        String regionCode=PreferenceUtil.getString("mobileRegionCode", "");
        phoneText.setText(regionCode+" "+phone);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
