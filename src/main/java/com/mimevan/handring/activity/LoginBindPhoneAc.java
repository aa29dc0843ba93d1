/*
 * Registers a phone number with an SMS code and binds it to the account. The captcha button starts
 * the countdown on captchaTimer and asks the server to send a code. The register button checks
 * both fields and sends the phone, a randomly generated password, the code and type "reg". On
 * success the returned user id and phone are saved to preferences and the screen closes with
 * RESULT_OK. An SMS receiver is active only between onResume and onPause, and it copies any
 * received code into the code field.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mimevan.androidbase.base.config.AppSettings;
import com.mimevan.androidbase.base.manager.CaptchaTimer;
import com.mimevan.androidbase.base.receiver.SMSBroadcastReceiver;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.security.SecureRandom;
import java.util.TreeMap;

public class LoginBindPhoneAc extends BaseAc {
    Button btnRegister;
    EditText phoneInput;
    EditText codeInput;
    Button btnCaptcha;
    /**
     * Bound to btnCaptcha in initView and cancelled in finish, so the countdown does not outlive
     * the screen.
     */
    CaptchaTimer captchaTimer = new CaptchaTimer();
    /**
     * Request codes are passed to getData and come back as the type in onSuccessResultHttpData.
     * Only registerRequestCode is handled there, so the captcha response reaches the default
     * branch.
     */
    private final int registerRequestCode = 100;
    private final int captchaRequestCode = 110;
    /**
     * Non-null only while the screen is resumed, which lets onPause know whether there is anything
     * to unregister.
     */
    private SMSBroadcastReceiver smsReceiver = null;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_login_bind_phone);
        btnRegister = (Button) findViewById(R.id.btn_register);
        phoneInput = (EditText) findViewById(R.id.ed_phone);
        codeInput = (EditText) findViewById(R.id.ed_code);
        btnCaptcha = (Button) findViewById(R.id.btn_captcha);
        // The timer is bound to this button under a key made from AppSettings.verifyRecordPrefName
        // plus "register".
        captchaTimer.bind(AppSettings.verifyRecordPrefName + "register", btnCaptcha);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank before the code length is checked. If either is
                // blank, only the generic toast is shown.
                if (!StringUtils.isBlank(phoneInput.getText().toString()) && !StringUtils.isBlank(codeInput.getText().toString())) {
                    // The code's length is checked against the bounds 4 and 6 before any request
                    // is sent.
                    if (DisplayOptions.isLengthBetween(codeInput.getText().toString(), 4, 6)) {
                        TreeMap<String, Object> param = new TreeMap<>();
                        param.put("mobile", phoneInput.getText().toString());
                        // A new password is generated on every click. It is never shown to the
                        // user or saved here, so the user only ever proves identity with the SMS
                        // code.
                        param.put("password", generatePassword());
                        param.put("smscode", codeInput.getText().toString());
                        param.put("type", "reg");
                        getData("注册", param, registerRequestCode);
                    } else {
                        showToast("验证码格式不正确!");
                    }
                } else {
                    showToast("请输入完整信息!");
                }
            }
        });
        btnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(phoneInput.getText().toString())) {
                    showToast("请输入手机号码!");
                } else {
                    // The countdown starts before the request is sent, so it runs even if the
                    // request later fails.
                    captchaTimer.start(true);
                    TreeMap<String, Object> param = new TreeMap<>();
                    param.put("mobile", phoneInput.getText().toString());
                    getData("获取验证码", param, captchaRequestCode);
                }
            }
        });
    }

    /**
     * Always returns 9 characters: 3 digits (each picked uniformly from 0–9) followed by 6
     * lowercase letters (each from 26), for example "407kqzmbt". Digits always come first.
     */
    private static String generatePassword() {
        SecureRandom random = new SecureRandom();
        String digits = "0123456789";
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            builder.append(digits.charAt(random.nextInt(digits.length())));
        }
        for (int i = 0; i < 6; i++) {
            builder.append(letters.charAt(random.nextInt(letters.length())));
        }
        return builder.toString();
    }

    @Override
    public void onSuccessResultHttpData(int type, Object result) {
        super.onSuccessResultHttpData(type, result);
        switch (type) {
            //注册返回数据
            case registerRequestCode:
                if (null != result) {
                    // The result must contain "userId" and "mobile". A missing key makes toString
                    // throw, which happens before anything is saved or the screen is closed.
                    TreeMap<String, Object> valueMap = (TreeMap) result;
                    PreferenceUtil.putString("userId", valueMap.get("userId").toString());
                    PreferenceUtil.putString("phone", valueMap.get("mobile").toString());
                    // The caller only gets a success flag with an empty Intent. The user data is
                    // passed on through preferences instead.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        captchaTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and fills codeInput with the received code.
        smsReceiver = SMSBroadcastReceiver.register(this, new SMSBroadcastReceiver.CodeListener() {
            @Override
            public void onCodeReceived(String code) {
                codeInput.setText(code);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the field after unregistering stops a second pause from unregistering the same
        // receiver twice.
        if(smsReceiver!=null) {
            SMSBroadcastReceiver.unregister(this, smsReceiver);
            smsReceiver=null;
        }
    }
}
