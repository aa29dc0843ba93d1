/*
 * Checks the SMS code sent to the phone number given in the "phone" intent extra. When data is
 * first loaded it asks for a code, unless a countdown bound under a register-specific key is still
 * running. A completed VerifyCodeView or the next button sends the check under code 100. On
 * success the screen forwards the phone to ForgetPasswordAc when the "type" extra is "forget", and
 * otherwise to RegAccountAc. An SMS receiver, registered in onResume and removed in onPause, fills
 * in codes as they arrive.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimevan.androidbase.base.config.AppSettings;
import com.mimevan.androidbase.base.manager.CaptchaTimer;
import com.mimevan.androidbase.base.receiver.SMSBroadcastReceiver;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;
import com.mimevan.handring.view.VerifyCodeView;

import java.util.TreeMap;

public class RegCaptchaAc extends BaseAc implements View.OnClickListener {

    TextView phoneView;
    Button nextButton;
    Button captchaButton;
    VerifyCodeView codeView;
    String inputCode;
    /**
     * Runs the resend countdown; bind in initView must come before isCounting or start is used.
     */
    CaptchaTimer countdown = new CaptchaTimer();
    private final int sendCodeRequest = 110;
    private final int checkCodeRequest = 100;
    private SMSBroadcastReceiver smsReceiver = null;
    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_reg_captcha);
        phoneView = (TextView) findViewById(R.id.tv_title_phone);
        captchaButton = (Button) findViewById(R.id.tv_captcha);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The key joins AppSettings.verifyRecordPrefName with "register"; initData reads the
        // countdown state bound here to decide whether to resend.
        countdown.bind(AppSettings.verifyRecordPrefName + "register", captchaButton);
        phoneView.setText(getIntent().getStringExtra("phone"));
        codeView = (VerifyCodeView) findViewById(R.id.verify_code_view);
    }

    @Override
    public void initData() {
        // Skips sending a new code while an earlier countdown under the same key is still running.
        if (!countdown.isCounting()) {
            applyLocale();
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards to RegionSelectAc whichever view was clicked.
        forward(RegionSelectAc.class);
    }

    @Override
    public void initEvent() {
        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Filling every cell checks the code at once, with no length check, under code
                // 100.
                inputCode = codeView.getEditContent();
                TreeMap map = new TreeMap();
                map.put("mobile", getIntent().getStringExtra("phone"));
                map.put("smsCode", inputCode);
                getData("检查短信验证码", map, checkCodeRequest);
            }

            @Override
            public void onContentChanged() {
                // Keeps inputCode current so the next button validates what is shown.
                inputCode = codeView.getEditContent();
            }
        });
        // 点击重新获取验证码按钮
        captchaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyLocale();

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(inputCode)) {
                    showToast(getString(R.string.inputnewcaptca));
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A blank code or one not exactly 6 characters long (for example "12345") only
                // shows a toast; otherwise the same check as auto-completion is sent.
                if (StringUtils.isBlank(inputCode)) {
                    showToast(getString(R.string.inputnewcaptca));
                } else if (!DisplayOptions.isLengthBetween(inputCode, 6, 6)) {
                    showToast(getString(R.string.inputnewcaptcaformat));
                } else {
                    TreeMap map = new TreeMap();
                    map.put("mobile", getIntent().getStringExtra("phone"));
                    map.put("smsCode", inputCode);
                    getData("检查短信验证码", map, checkCodeRequest);
                }
            }
        });
    }


    public void applyLocale() {
        // Sends a request for an SMS code to the intent's phone number under code 110; the
        // countdown starts only when the reply reports success.
        TreeMap map = new TreeMap();
        map.put("mobile", getIntent().getStringExtra("phone"));
        getData("发送短信验证码", map, sendCodeRequest);
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object object) {
        super.onSuccessResultHttpData(requestCode, object);
        if (checkCodeRequest == requestCode) {
            // isValid guards the equals call, so a missing "type" extra falls through to
            // registration.
            if (StringUtils.isValid(getIntent().getStringExtra("type")) && getIntent().getStringExtra("type").equals("forget")) {
                Bundle bundle = new Bundle();
                // The phone comes from phoneView, which initView filled from the same intent
                // extra.
                bundle.putString("phone", phoneView.getText().toString());
                forward(ForgetPasswordAc.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phoneView.getText().toString());
                forward(RegAccountAc.class, bundle);
            }
        } else if (sendCodeRequest == requestCode) {
            TreeMap map = (TreeMap) object;
            // An "isSuccess" value of 0 starts the countdown; any other value shows the failure
            // toast and starts no countdown.
            if (Integer.parseInt(map.get("isSuccess").toString()) == 0) {
                countdown.start(true);
            } else {
                showToast("短息验证码发送失败");
            }
        }
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo httpErrorInfo) {
        super.onResponsFailed(requestCode, httpErrorInfo);
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown whenever this screen finishes.
        countdown.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A code received by SMS is written straight into the verify code view.
        smsReceiver = SMSBroadcastReceiver.register(this, new SMSBroadcastReceiver.CodeListener() {
            @Override
            public void onCodeReceived(String code) {
                codeView.setEditContent(code);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset to null after unregistering, so a later onPause without an onResume does not
        // unregister it again.
        if (smsReceiver != null){
            SMSBroadcastReceiver.unregister(this,smsReceiver);
            smsReceiver = null;
        }
    }
}
