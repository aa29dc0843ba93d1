/*
 * Confirms a new phone number by SMS. It sends a code to the phone in the intent, and the finish
 * button submits that phone with the typed code as a phone update. On a non-null reply it stores
 * the returned phone and the intent's regionCode in preferences and pops back to
 * AccountSecurtiyAc, whose onResume displays them. Sending follows AccountSmsAc: initData sends
 * unless the bound CaptchaTimer is counting, and an SMS receiver lives from onResume to onPause.
 * Unlike AccountSmsAc, any successful send reply starts the countdown.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.manager.CaptchaTimer;
import com.mimevan.androidbase.base.config.AppSettings;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.receiver.SMSBroadcastReceiver;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AccountSmsPhoneAc extends BaseAc implements View.OnClickListener {
    Context context;

    EditText captchaInput;
    ImageView clearButton;
    Button sendButton;
    TextView tipView;
    /**
     * Phone from the intent, shown in the tip and sent with the update; applyLocale reads the
     * extra again instead of using this field.
     */
    String phone;

    /**
     * 110 marks the send-code request and 100 marks the phone update request.
     */
    private final int sendCode = 110;
    private final int verifyCode = 100;
    CaptchaTimer captchaHelper = new CaptchaTimer();

    @Override
    public void initTitleBar() {
        setBackButton();
        setRightButton(getString(R.string.finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same blank and 4-to-6 length checks as AccountSmsAc, but the code goes out under
                // "captcha" rather than "smsCode".
                if (StringUtils.isBlank(captchaInput.getText().toString())) {
                    showToast(getString(R.string.inputnewcaptca));
                    return;
                }
                if (!DisplayOptions.isLengthBetween(captchaInput.getText().toString(), 4, 6)) {
                    showToast(getString(R.string.inputnewcaptcaformat));
                    return;
                }
                TreeMap<String, String> params = new TreeMap<>();
                params.put("mobile", phone);
                params.put("captcha", captchaInput.getText().toString());
                // Sent with verifyCode, so onSuccessResultHttpData stores the result and pops
                // back.
                getData("更新手机号", params, verifyCode);
            }
        });
    }

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_account_sms);
        tipView = (TextView) findViewById(R.id.tv_tip);
        captchaInput = (EditText) findViewById(R.id.et_value);
        clearButton = (ImageView) findViewById(R.id.iv_clean);
        sendButton = (Button) findViewById(R.id.btn_smm);
        context = this;
        phone = getIntent().getExtras().getString("phone");
        tipView.setText(getString(R.string.captchasend) + " " + phone);
        // Same key as AccountSmsAc, verifyRecordPrefName plus "register".
        captchaHelper.bind(AppSettings.verifyRecordPrefName + "register", sendButton);
        // The same one-shot keyboard request as AccountSmsAc, with a 500 ms delay instead of one
        // second.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) captchaInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(captchaInput, 0);
                timer.cancel();
            }
        }, 500);
    }

    @Override
    public void initData() {
        // Skips the automatic send while a countdown from an earlier send is running.
        if (!captchaHelper.isCounting()) applyLocale();
    }

    /**
     * Sends the SMS-code request for the intent's phone under sendCode; both initData and the send
     * button call it.
     */
    public void applyLocale() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mobile", getIntent().getStringExtra("phone"));
        getData("发送短信验证码", params, sendCode);
    }

    @Override
    public void initEvent() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyLocale();
            }
        });

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // The clear icon is visible only while the input is non-empty.
                if (key.length() > 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);

        if (verifyCode == requestCode) {
            // A null reply does nothing: no toast, nothing stored, and the screen stays. Otherwise
            // result must be a String holding the phone, or the cast fails.
            if (result != null) {
                toaster.showSuccessToast(getString(R.string.phone_success));
                PreferenceUtil.putString("phone", (String) result);
                // These are the two keys AccountSecurtiyAc.onResume reads, so popping back to it
                // shows the region code and number just stored.
                PreferenceUtil.putString("mobileRegionCode", getIntent().getExtras().getString("regionCode"));
                ActivityStack.getInstance().popTo(AccountSecurtiyAc.class);
            }
        } else if (sendCode == requestCode) {
            // The send reply is not inspected here: every success callback for sendCode starts the
            // countdown.
            captchaHelper.start(true);
        }
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo httpErrorInfo) {
        super.onResponsFailed(requestCode, httpErrorInfo);
    }

    @Override
    public void finish() {
        super.finish();
        // The countdown is cancelled whenever this screen is finished through finish.
        captchaHelper.cancel();
    }

    private SMSBroadcastReceiver smsReceiver = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause; the null check and reset in
        // onPause keep it from being unregistered twice.
        smsReceiver = SMSBroadcastReceiver.register(this,
                new SMSBroadcastReceiver.CodeListener() {
                    @Override
                    public void onCodeReceived(String smsCode) {
                        captchaInput.setText(smsCode);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smsReceiver != null) {
            SMSBroadcastReceiver.unregister(this, smsReceiver);
            smsReceiver = null;
        }
    }

}
