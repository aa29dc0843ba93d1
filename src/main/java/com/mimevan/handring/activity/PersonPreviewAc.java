/*
 * Shows the user's head image, read as bytes from the Realm-cached user, on a screen of its own
 * with status and navigation bar tinting turned off. The Realm instance opened in initView is
 * closed in onDestroy. Tapping the frame or pressing back finishes the screen with the same
 * animation pair that the profile screen uses to open it.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.UserDto;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;

public class PersonPreviewAc extends BaseAc implements View.OnClickListener {
    Context context;
    ImageView headImage;
    FrameLayout findLayout;
    private Realm realm;

    final int defaultCode = 100;

    @Override
    public void initTitleBar() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        getTintManager().setStatusBarTintEnabled(false);
        getTintManager().setNavigationBarTintEnabled(false);
        setStatusBarDarMode(false);
        setContentView(R.layout.ac_person_preview);
        headImage = (ImageView) findViewById(R.id.iv_phone);
        findLayout = (FrameLayout) findViewById(R.id.ll_find);
        context = PersonPreviewAc.this;
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initData() {
        UserDto user = RealmEntityServices.getPersonUserInfo(realm);
        // Nothing is drawn when no bytes are stored; the profile screen opens this one only when
        // they are.
        if (user.getHeadImageByte() != null) {
            Glide.with(context).load(user.getHeadImageByte()).into(headImage);
        }
    }

    @Override
    public void initEvent() {
        findLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Applied right after finish so that the closing uses the same transition pair as
                // the opening.
                overridePendingTransition(R.anim.ap2, R.anim.ap1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Makes the back key close the screen with the same animation as a tap on the frame.
        finish();
        overridePendingTransition(R.anim.ap2, R.anim.ap1);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);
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
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LogUtils.logDebug("onDestroy()");
        super.onDestroy();
        realm.close();
    }


}
