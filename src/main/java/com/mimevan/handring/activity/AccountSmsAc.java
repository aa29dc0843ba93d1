/*
 * Verifies the user with an SMS code sent to the phone in the intent, then opens the password or
 * phone edit screen depending on the "type" extra. initData asks the server for a code unless the
 * bound CaptchaTimer reports a countdown still running, and the send button repeats the same
 * request. A send reply whose isSuccess is 0 starts the countdown. The title bar's next button
 * checks the typed code and submits it, and a successful check forwards on. While the screen is
 * resumed, an SMS receiver fills the input with a received code.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.androidbase.base.manager.CaptchaTimer;
import com.mimevan.androidbase.base.config.AppSettings;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.receiver.SMSBroadcastReceiver;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AccountSmsAc extends BaseAc implements View.OnClickListener {
    Context context;

    /**
     * 输入框
     */
    EditText captchaInput;

    /**
     * 按钮
     */
    ImageView clearButton;
    Button sendButton;

    /**
     * 文本
     */
    TextView tipView;

    /**
     * Request codes tell onSuccessResultHttpData which reply arrived: 110 for sending the SMS and
     * 100 for checking the typed code.
     */
    private final int sendCode = 110;
    private final int verifyCode = 100;
    /**
     * Bound to sendButton in initView; isCounting lets initData skip sending again while an
     * earlier countdown still runs.
     */
    CaptchaTimer captchaHelper = new CaptchaTimer();
    String phone, type;

    @Override
    public void initTitleBar() {
        setBackButton();
        setRightButton(getString(R.string.next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input and input whose length falls outside 4 to 6 are rejected with a
                // toast before any request, so a 3-character code never reaches the server.
                if (StringUtils.isBlank(captchaInput.getText().toString())) {
                    showToast(getString(R.string.inputnewcaptca));
                    return;
                }
                if (!DisplayOptions.isLengthBetween(captchaInput.getText().toString(), 4, 6)) {
                    showToast(getString(R.string.inputnewcaptcaformat));
                    return;
                }
                TreeMap<String, String> params = new TreeMap<>();
                // Read straight from the intent again, giving the same value as the phone field
                // set in initView.
                params.put("mobile", getIntent().getStringExtra("phone"));
                params.put("smsCode", captchaInput.getText().toString());
                // Sent with verifyCode, so a successful reply takes the branch that forwards by
                // type.
                getData("检查短信验证码", params, verifyCode);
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
        type = getIntent().getExtras().getString("type");
        tipView.setText(getString(R.string.captchasend) + " " + phone);
        // Uses the same key, verifyRecordPrefName plus "register", as AccountSmsPhoneAc.
        captchaHelper.bind(AppSettings.verifyRecordPrefName + "register", sendButton);
        // The keyboard is requested after a one-second delay on a Timer thread, and the timer
        // cancels itself after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) captchaInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(captchaInput, 0);
                timer.cancel();
            }
        }, 1000);
    }

    @Override
    public void initData() {
        // A code is sent automatically only when no countdown is running, so reopening the screen
        // mid-countdown sends nothing.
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
            public void onClick(View v) {
                applyLocale();
            }
        });

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the input holds at least one character.
                String key = s.toString();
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

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);
        if (verifyCode == requestCode) {
            // type must be non-null here; any value other than "password" opens
            // AccountEditPhoneAc, and both screens get the phone.
            if (type.equals("password")) {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                forward(AccountEditPasswordAc.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                forward(AccountEditPhoneAc.class, bundle);
            }
        } else if (sendCode == requestCode) {
            // The send reply is cast to a TreeMap whose isSuccess value must parse as an int. 0
            // starts the countdown, and any other number, such as 1, only shows a failure toast.
            int isSuccess = Integer.parseInt(((TreeMap<String, Object>) result).get("isSuccess").toString());
            //发送成功才需要进入倒计时
            if (isSuccess == 0) {
                captchaHelper.start(true);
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
        // The countdown is cancelled on every finish call, after the activity itself is finished.
        captchaHelper.cancel();
    }

    private SMSBroadcastReceiver smsReceiver = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so only codes arriving while this
        // screen is in front fill the input. Nulling the field keeps a second onPause from
        // unregistering twice.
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
