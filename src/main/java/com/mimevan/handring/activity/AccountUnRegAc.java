/*
 * Full-screen confirmation for deleting the account. The confirm button needs two taps: the first
 * only swaps the info text for a warning, and each later tap sends the unregister request with
 * empty params. On success it clears local Realm data, removes userId and token, blanks the stored
 * band version and UUID, and stops background sync. It then finishes all activities and opens
 * LoginFirstAc. Cancel just finishes the screen.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.service.data.SynHandDataServiceManger;
import com.mimevan.handring.view.BaseAc;

import java.util.TreeMap;

import io.realm.Realm;

public class AccountUnRegAc extends BaseAc implements View.OnClickListener {
    Context context;

    /**
     * 按钮
     */
    Button confirmButton, cancelButton;

    /**
     * 文本
     */
    TextView infoText;
    /**
     * Counts confirm taps and is never reset. On tap 1 the count is 0, so no request is sent and
     * it becomes 1; on tap 2 the count 1 is above 0, so the request is sent.
     */
    int confirmCount = 0;
    /**
     * Request code for the unregister call, checked in onSuccessResultHttpData.
     */
    final int unRegRequestCode = 1001;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        // Tinting is turned off and the fullscreen flag is added before setContentView.
        getTintManager().setStatusBarTintEnabled(false);
        getTintManager().setNavigationBarTintEnabled(false);
        setStatusBarDarMode(false);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ac_account_unreg);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        infoText=(TextView)findViewById(R.id.tv_info);
        context = this;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第二次点击才真正发起注销请求
                if (confirmCount > 0) {
                    TreeMap<String, String> params = new TreeMap<>();
                    getData("注销账户", params, unRegRequestCode);
                }
                // The count rises after the check, so the first tap only updates the text.
                confirmCount++;
                infoText.setText("注销后账户数据不可恢复，也无法再使用账户登录，确定注销吗？");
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
            // A Realm is opened just for unReg and closed right after, since this activity holds
            // no realm field.
            Realm realm = Realm.getDefaultInstance();
            RealmEntityServices.unReg(this, realm);
            realm.close();
            PreferenceUtil.remove(this, "userId");
            PreferenceUtil.remove(this, "token");
            // Version and UUID are overwritten with empty strings, while userId and token are
            // removed outright.
            PreferenceUtil.putString("handRingVersion","");
            PreferenceUtil.putString("handRingUUID","");
            //停止后台服务
            SynHandDataServiceManger.stopServices();
            // This screen finishes first, then the whole stack, and only then is LoginFirstAc
            // started.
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
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
