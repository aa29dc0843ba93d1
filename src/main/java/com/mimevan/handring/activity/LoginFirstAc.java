/*
 * Login screen that signs in with phone and password for the currently selected hand ring type.
 * initView reads that type's record from Realm, loads the plugin APK at its file path, and takes
 * the password icon from the plugin's resources. initData fills in the saved phone number and
 * requests the server's data for the type under code 3003. If the server's start image URL differs
 * from the stored one, or no bytes are stored yet, the image is downloaded in the background and
 * saved into the Realm record. A successful login saves the returned data through
 * RealmEntityServices, shuts down BleManager, resets the session and opens MainAc. The Realm
 * opened in initView stays open until onDestroy.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.helper.SessionHelper;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.HandringSelectDto;
import com.mimevan.handring.entity.HandringSelectList;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.view.BaseAc;
import com.mimevan.handring.view.MyWebview;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ryg.utils.DLUtils;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;

/**
 * 登录第一步
 */
public class LoginFirstAc extends BaseAc {
    Context context;
    EditText phoneInput;
    EditText passwordInput;
    ImageView clearPhoneButton;
    ImageView clearPasswordButton;
    ImageView passwordIcon;
    Button nextButton;
    Button regButton;
    Button forgetButton;
    TextView contactText;
    TextView regionText;
    LinearLayout handringLayout;
    FrameLayout parentLayout;
    /**
     * Opened in initView, used by the queries there and in the 3003 branch, and closed in
     * onDestroy.
     */
    private Realm realm;
    private String pluginPath;
    /**
     * Loaded from pluginPath in initView. Its resources supply drawables looked up by name.
     */
    DLPluginPackage plugin;
    /**
     * Sent through forwardForResult and checked in onActivityResult.
     */
    final int regionRequestCode = 100;
    /**
     * Sent through getData and matched in onSuccessResultHttpData. The agreement request
     * (contactRequestCode) and the 3003 request take the same route.
     */
    private final int loginRequestCode = 100;
    private final int contactRequestCode = 101;

    @Override
    public void initTitleBar() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initView() {
        // Status and navigation bar tinting are turned off before the layout is set.
        getTintManager().setStatusBarTintEnabled(false);
        getTintManager().setNavigationBarTintEnabled(false);
        setStatusBarDarMode(false);
        setContentView(R.layout.ac_login_first);
        phoneInput = (EditText) findViewById(R.id.ed_phone);
        passwordInput = (EditText) findViewById(R.id.ed_password);
        nextButton = (Button) findViewById(R.id.btn_next);
        regButton = (Button) findViewById(R.id.btn_reg);
        forgetButton = (Button) findViewById(R.id.btn_forget);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clean);
        clearPasswordButton = (ImageView) findViewById(R.id.iv_clean2);
        passwordIcon = (ImageView) findViewById(R.id.iv_loginpass);
        contactText = (TextView) findViewById(R.id.tv_contact);
        regionText = (TextView) findViewById(R.id.tv_region);
        handringLayout = (LinearLayout) findViewById(R.id.ll_hand);
        parentLayout = (FrameLayout) findViewById(R.id.ll_parent);
        context = this;
        realm = Realm.getDefaultInstance();
        // The stored type defaults to "1". A non-numeric value makes Integer.valueOf throw. If no
        // record matches, findFirst gives null and the getFilePath call on the next line fails.
        HandringSelectDto handringSelectDto = realm.where(HandringSelectDto.class)
                .equalTo("type", Integer.valueOf(PreferenceUtil.getString("handRingType", "1")))
                .findFirst();
        pluginPath = handringSelectDto.getFilePath();
        plugin = DLPluginManager.getInstance(context).loadApk(pluginPath);
        // The plugin's package name is needed to look up "login_pass_r" by name in the plugin's
        // resources.
        String springPackageName = DLUtils.getPackageInfo(context, pluginPath).packageName;
        passwordIcon.setImageDrawable(DLUtils.getDrawable(plugin.resources, springPackageName, "login_pass_r"));
    }

    @Override
    public void initData() {
        // "phone" is the same preference key that LoginBindPhoneAc writes after a successful
        // registration, so a newly registered number shows up here.
        phoneInput.setText(PreferenceUtil.getString("phone", ""));
        TreeMap<String, Object> valueMap = new TreeMap<>();
        // Unlike every other read of "handRingType" here, this one defaults to an empty string
        // rather than "1".
        valueMap.put("handType", PreferenceUtil.getString("handRingType", ""));
        getData("得到手环类型", valueMap, 3003, false);
    }

    @Override
    public void initEvent() {
        //用户名输入框状态监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field has text. The password watcher
                // below does the same for its own icon.
                if (s.length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //密码输入框状态监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //清空用户名按钮
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
                // setText("") already hides the icon through the watcher. Hiding it here as well
                // keeps the icon hidden even if the watcher were removed.
                clearPhoneButton.setVisibility(View.GONE);
            }
        });
        //清空密码按钮
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
                clearPasswordButton.setVisibility(View.GONE);
            }
        });
        //注册按钮点击事件
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(RegPhoneAc.class);
            }
        });
        //手环选择事件
        handringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("hand_flag", "1");
                forward(HandringSelectAc.class, bundle);
            }
        });
        //登录按钮事件
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the password, so only one toast appears per click
                // and the request is sent only when both are filled in.
                if (StringUtils.isBlank(phoneInput.getText().toString())) {
                    showToast(getString(R.string.inputuser));
                } else if (StringUtils.isBlank(passwordInput.getText().toString())) {
                    showToast(getString(R.string.inputnewPassword1));
                } else {
                    TreeMap<String, Object> postParam = new TreeMap<>();
                    postParam.put("mobile", phoneInput.getText().toString());
                    postParam.put("password", passwordInput.getText().toString());
                    // If the hand ring preferences are missing, type "1", an empty UUID and
                    // version "1.0.0" are sent.
                    postParam.put("handType", PreferenceUtil.getString("handRingType", "1"));
                    postParam.put("handUUID", PreferenceUtil.getString("handRingUUID", ""));
                    postParam.put("handVersion", PreferenceUtil.getString("handRingVersion", "1.0.0"));
                    getData("手机密码登录", postParam, loginRequestCode);
                }
            }
        });
        //忘记密码事件
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Forgot-password reuses the registration screen with type "forget". The register
                // button opens it with no bundle.
                bundle.putString("type", "forget");
                forward(RegPhoneAc.class, bundle);
            }
        });
        //国际区号
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardForResult(RegionSelectAc.class, regionRequestCode);
            }
        });
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement request takes no parameters. Its string result is shown in
                // MyWebview with the user_contact title.
                getData("得到用户协议", new TreeMap<String, Object>(), contactRequestCode);
            }
        });
    }

    @Override
    public void onSuccessResultHttpData(int type, Object result) {
        super.onSuccessResultHttpData(type, result);
        switch (type) {
            //登录返回数据
            case loginRequestCode:
                if (null != result) {
                    // Login data is saved before BLE and the session are torn down, so MainAc
                    // starts with no earlier device connections and a reset session.
                    RealmEntityServices.logionUpdateDate(realm, (TreeMap<String, Object>) result);
                    BleManager.getInstance().disconnectAllDevice();
                    BleManager.getInstance().destroy();
                    SessionHelper.getInstance().reset();
                    forward(MainAc.class);
                }
                break;
            case contactRequestCode:
                if (null != result) {
                    String contact = (String) result;
                    Bundle bundle = new Bundle();
                    bundle.putString("content", contact);
                    bundle.putString("title", getString(R.string.user_contact));
                    forward(MyWebview.class, bundle);
                }
                break;
            default:
                break;
            // A case after default still matches normally, because switch order does not affect
            // matching.
            case 3003:
                if (null != result) {
                    final HandringSelectList handringSelectList = (HandringSelectList) result;
                    // Only the first entry of the returned list is used. An empty list makes
                    // get(0) throw.
                    final HandringSelectDto handringSelectDto = handringSelectList.getList().get(0);
                    final HandringSelectDto localHandringSelectDto = realm.where(HandringSelectDto.class).equalTo("type", Integer.valueOf(PreferenceUtil.getString("handRingType", "1"))).findFirst();
                    // Download is needed when no bytes are stored or the URL has changed. For
                    // example, a stored URL equal to the server's with bytes present means no
                    // download.
                    if (localHandringSelectDto.getBeginImageByte() == null || !localHandringSelectDto.getBeginImage().equals(handringSelectDto.getBeginImage())) {
                        // The download runs off the main thread. onPostExecute then writes the
                        // result back on the main thread.
                        new AsyncTask<Void, Void, byte[]>() {
                            @Override
                            protected byte[] doInBackground(Void... voids) {
                                HttpURLConnection httpURLConnection = null;
                                byte[] image = null;
                                try {
                                    URL url = new URL(handringSelectDto.getBeginImage());
                                    httpURLConnection = (HttpURLConnection) url.openConnection();
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    InputStream inputStream = httpURLConnection.getInputStream();
                                    int responseCode = httpURLConnection.getResponseCode();
                                    // Only an HTTP 200 response is read. Any other code is logged
                                    // and the method returns null.
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        byte[] buffer = new byte[1024];
                                        int len = 0;
                                        // Reads in 1024-byte chunks until read returns -1 at end
                                        // of stream.
                                        while ((len = inputStream.read(buffer)) > 0) {
                                            byteArrayOutputStream.write(buffer, 0, len);
                                        }
                                        image = byteArrayOutputStream.toByteArray();
                                    } else {
                                        LogUtils.logInfo("连接不成功");
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // the connection stays null when the URL or openConnection fails
                                    if (httpURLConnection != null) {
                                        httpURLConnection.disconnect();
                                    }
                                }
                                return image;
                            }

                            @Override
                            protected void onPostExecute(byte[] b) {
                                // Realm is only written when the download produced bytes, so a
                                // failed download keeps the old image.
                                if (b != null) {
                                    // The record is looked up again on the main thread, where
                                    // onPostExecute runs, instead of reusing the object from the
                                    // earlier query, in a Realm of its own: the screen's may be
                                    // closed by now.
                                    Realm realm = Realm.getDefaultInstance();
                                    HandringSelectDto first = realm.where(HandringSelectDto.class).equalTo("type", Integer.valueOf(PreferenceUtil.getString("handRingType", "1"))).findFirst();
                                    // A transaction is only begun if none is open. The commit
                                    // below then ends whichever transaction is open.
                                    if (!realm.isInTransaction()) {
                                        realm.beginTransaction();
                                    }
                                    // The URL is stored together with the bytes, so a later 3003
                                    // response with the same URL skips the download.
                                    first.setBeginImage(handringSelectDto.getBeginImage());
                                    first.setBeginImageByte(b);
                                    realm.commitTransaction();
                                    realm.close();
                                }
                            }
                        }.execute();
                    }
                }
                break;
        }
    }

    /**
     * This override and the finish, onResume and onPause overrides below only delegate to their
     * superclass implementations.
     */
    @Override
    public void onResponsFailed(int type, HttpErrorInfo errorInfo) {
        super.onResponsFailed(type, errorInfo);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without RESULT_OK are ignored, and only the region request is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case regionRequestCode:
                    // The chosen region code is read from the "code" extra. A result Intent with
                    // no extras would make getExtras() return null here.
                    regionText.setText(data.getExtras().getString("code"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in initView.
        realm.close();
    }

    /**
     * The body is empty and does not call super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
