/*
 * Takes a phone number and a region code, checks the number with the server, and then moves to the
 * captcha screen. Tapping the region text or icon opens RegionSelectAc for a result, and the
 * returned "code" replaces the region text. Next sends "mobile" as the region text, a space and
 * the number. It uses the forget request code when the launching intent's "type" extra is
 * "forget", and the exist-check code otherwise. A success for either code forwards the same phone
 * string and "type" to RegCaptchaAc. A clear icon is shown only while the field has text.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 *
 * 注册输入手机号码界面
 */

public class RegPhoneAc extends BaseAc implements View.OnClickListener{
    EditText phoneEdit;
    TextView regionText;
    ImageView regionIcon;
    ImageView cleanIcon;
    Button nextButton;

    /**
     * Only regionRequestCode is read back in onActivityResult. The other two codes let the success
     * handler tell the forget flow apart from the registration flow.
     */
    private final int regionRequestCode = 100;
    private final int checkExistRequestCode = 101;
    private final int forgetRequestCode =  102;

    @Override
    public void initTitleBar() {
        setBackButton();

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {

        setStatusBarDarMode(true);
        setContentView(R.layout.ac_reg_phone);

        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        regionText = (TextView) findViewById(R.id.tv_region);
        regionIcon = (ImageView) findViewById(R.id.iv_region);
        cleanIcon = (ImageView) findViewById(R.id.iv_clean);
        nextButton = (Button) findViewById(R.id.btn_next);
        cleanIcon.setVisibility(View.GONE);

        // The task runs once, 500 ms later, on the Timer's own thread. cancel() inside run ends
        // the timer after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) phoneEdit.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEdit, 0);
                timer.cancel();
            }
        }, 500);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Every view registered with this listener, the region text and its icon, opens the region
        // picker with the same request code.
        forwardForResult(RegionSelectAc.class, regionRequestCode);
    }

    @Override
    public void initEvent() {

        regionText.setOnClickListener(this);
        regionIcon.setOnClickListener(this);
        nextButton.setOnClickListener(new View.OnClickListener() {  //下一步按钮
            @Override
            public void onClick(View view) {
                if (StringUtils.isBlank(phoneEdit.getText().toString())) {
                    toaster.showCustomToast(getString(R.string.inputphone2));
                } else {
                    // Any "type" other than "forget", including a missing one, takes the
                    // existence-check path.
                    if (!StringUtils.isBlank(getIntent().getStringExtra("type")) && getIntent().getStringExtra("type").equals("forget")) {
                        TreeMap treeMap = new TreeMap();
                        // With region text "86" and digits "12345" the value is "86 12345". The
                        // same string is rebuilt for the captcha screen on success.
                        treeMap.put("mobile",regionText.getText().toString()+" "+phoneEdit.getText().toString());
                        getData("检查手机不存在", treeMap, forgetRequestCode);
                    } else {
                        TreeMap treeMap = new TreeMap();
                        treeMap.put("mobile",regionText.getText().toString()+" "+phoneEdit.getText().toString());
                        getData("检查手机是否存在", treeMap, checkExistRequestCode);
                    }
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear icon in step with the field: visible for one or more characters,
                // hidden when the field is empty.
                if (s.length() > 0) {
                    cleanIcon.setVisibility(View.VISIBLE);
                } else {
                    cleanIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cleanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires onTextChanged, which hides the icon as well. The
                // explicit hide below repeats that.
                phoneEdit.setText("");
                cleanIcon.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);

        // Both success branches build the same bundle, so the captcha screen learns the flow only
        // from the forwarded "type".
        if (requestCode == checkExistRequestCode) {     //进入短信验证码
            Bundle bundle = new Bundle();
            bundle.putString("phone", regionText.getText().toString()+" "+phoneEdit.getText().toString());
            // This is null when the screen was opened without a "type" extra.
            bundle.putString("type",  getIntent().getStringExtra("type"));
            forward(RegCaptchaAc.class, bundle);
        }

        if (requestCode == forgetRequestCode) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", regionText.getText().toString()+" "+phoneEdit.getText().toString());
            bundle.putString("type",  getIntent().getStringExtra("type"));
            forward(RegCaptchaAc.class, bundle);
        }
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo error) {
        super.onResponsFailed(requestCode, error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, so the region text keeps its previous value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case regionRequestCode:
                    // The "code" extra is the region phone code that RegionSelectAc puts on its
                    // result intent.
                    regionText.setText(intent.getExtras().getString("code"));
                    break;
                default:
            }
        }
    }
}
