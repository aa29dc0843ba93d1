/*
 * Base activity that the app's screens extend. In onCreate it applies the saved language and tints
 * the system bars, registers itself with ActivityStack, and then calls the subclass hooks in a
 * fixed order: initView, initTitleBar, initEvent, initData. Network requests go through
 * RequestManager with this activity as the listener. Callbacks come back on httpHandler and are
 * routed by payload type to the success, error and close hooks. A single progress dialog is shared
 * with pendingRequests, which decides when the dialog may close. The class also provides page
 * navigation with slide animations, title bar helpers, keyboard hiding on outside taps, and
 * permission result dialogs.
 */
package com.mimevan.handring.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.mimevan.androidbase.base.callback.DataCallback;
import com.mimevan.androidbase.base.callback.RequestOwner;
import com.mimevan.androidbase.base.callback.ResponseListener;
import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.manager.StatusBarHelper;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.config.AppSettings;
import com.mimevan.androidbase.base.network.EntityProvider;
import com.mimevan.androidbase.base.network.NetworkResult;
import com.mimevan.androidbase.base.network.RequestManager;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.view.LoadingDialog;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.androidbase.base.view.ToastHelper;
import com.mimevan.handring.R;
import com.mimevan.handring.activity.LoginFirstAc;
import com.mimevan.handring.service.data.RealmEntityServices;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeMap;

public abstract class BaseAc extends FragmentActivity implements ResponseListener, RequestOwner {
    /**
     * Built in onCreate before any subclass hook runs, so getTintManager is non-null from initView
     * onward.
     */
    private StatusBarHelper tintManager;

    protected LoadingDialog progressDialog;

    /**
     * Set false by finish and true by onResume. httpHandler drops results while it is false, and
     * showProgressDialog will not show the dialog while it is false.
     */
    protected boolean running = true;
    /**
     * Flag indicates whether this Activity is just created..
     */
    protected boolean justCreated = false;
    /**
     * Holds at most one id in practice, because each request method adds its id only when the set
     * is empty. For example, request 1 with progress adds {1}. Request 2 started while 1 is
     * pending is not added. When 1 finishes, the set empties and the dialog closes even if 2 is
     * still running.
     */
    private HashSet<Integer> pendingRequests = new HashSet<Integer>();//未完成的请求列表
    protected TitleView titleView;
    protected ToastHelper toaster;

    //动态申请权限
    protected final int storagePermissionCode = 9991;
    protected final int locationPermissionCode = 9992;
    protected final int cameraPermissionCode = 9993;
    protected final int devicePermissionCode = 9994;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before initView so views inflated there pick up the chosen language.
        applyLocale();

        tintManager = new StatusBarHelper(this);

        // From KitKat on, both the status and navigation bars are tinted with bg_common. Below
        // KitKat, status bar tinting is switched off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.bg_common);
        } else {
            tintManager.setStatusBarTintEnabled(false);
        }

        // The first onResume skips re-adding because justCreated is true. Later resumes add the
        // activity again.
        ActivityStack.getInstance().addActivity(this);
        justCreated = true;

        // Content must be set in initView before R.id.title can be found. Title bar setup then
        // relies on titleView and toaster.
        initView();
        // A layout without R.id.title leaves titleView null, so every title and button setter
        // below becomes a no-op. toaster is created only after initView, so showToast must not be
        // called from initView.
        View viewTitle = findViewById(R.id.title);

        if (viewTitle != null) {
            this.titleView = (TitleView) viewTitle;
        }

        toaster = new ToastHelper(this);

        initTitleBar();
        initEvent();
        initData();
    }

    public abstract void initView();

    public abstract void initTitleBar();

    public abstract void initEvent();

    public abstract void initData();

    @Override
    public void setContentView(int resid) {
        super.setContentView(resid);
    }

    /**
     * 获得tintManager
     */
    public StatusBarHelper getTintManager() {
        return tintManager;
    }

    /**
     * Tries both vendor mechanisms in turn and ignores their results. On a device that supports
     * neither, both calls fail inside their catch blocks and nothing changes.
     */
    public void setStatusBarDarMode(boolean isDarMode) {

        setMiuiStatusBarDarkMode(this, isDarMode);

        setMeizuStatusBarDarkMode(this, isDarMode);

    }

    /**
     * Reads the extra-flag constant by reflection and calls setExtraFlags(value, mask) with that
     * flag as the mask, so only this one bit is set or cleared. Any missing class, field or method
     * makes it return false.
     */
    private boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        boolean result = true;
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private boolean setMeizuStatusBarDarkMode(Activity activity, boolean darkmode) {
        boolean result = true;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Both fields are looked up on the platform LayoutParams class. If either is
                // absent, getDeclaredField throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, so it is read with a null receiver. meizuFlags is
                // then read from this window's own attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited bits reach the window only when the attributes are set back.
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Uses the push-left animations and adds no extras or flags, since -1 is not positive.
     */
    public final void forward(Class<?> cls) {
        forward(cls, null, -1);
    }

    /**
     * Same as forward but with the push-right animations, used for backward-looking navigation. It
     * never passes extras.
     */
    public void backforward(Class<?> cls) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public final void forward(Class<?> cls, Bundle bundle) {
        forward(cls, bundle, -1);
    }

    public final void forward(Class<?> cls, Bundle bundle, int flags) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // Only positive values are added, so -1 (and 0) mean no extra intent flags.
            if (flags > 0) {
                intent.addFlags(flags);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    public void forwardForResult(Class<?> cls, int requestCode) {
        forwardForResult(cls, requestCode, null);
    }

    /**
     * A null bundle starts the activity with no extras. The result arrives in the usual
     * onActivityResult under requestCode.
     */
    public void forwardForResult(Class<?> cls, int requestCode, Bundle bundle) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            if (bundle != null)
                intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The set is cleared first so that the dismiss check below sees it empty and really closes
        // a dialog still on screen.
        clearAllDialogRequest();
        dismissProgressDialog();
        ActivityStack.getInstance().removeActivity(this, false);
    }

    @Override
    public void finish() {
        // running is set false right after super.finish, so results that arrive while the activity
        // is closing are dropped by httpHandler.
        super.finish();
        running = false;
        ActivityStack.getInstance().removeActivity(this, false);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers only on resumes after the first one, since onCreate has already added the
        // activity.
        if (!justCreated) {
            ActivityStack.getInstance().addActivity(this);
        }
        justCreated = false;
        running = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Null or empty text is ignored here. The resource-id overload has no such check.
     */
    public void showToast(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            toaster.showCustomToast(toast);
        }
    }

    public void showToast(int resId) {
        toaster.showCustomToast(getString(resId));
    }

    public void showProgressDialog(String content) {//显示进度框
        // Nothing is done when requests are pending and the dialog is already showing, so the
        // first text stays on screen. If the dialog is showing with no pending requests, it is
        // dismissed and shown again with the new text.
        if (pendingRequests.isEmpty() || progressDialog == null || !progressDialog.isShowing()) {
            if (progressDialog == null) {
                progressDialog = LoadingDialog.buildProgressDialog(this);
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setProgressText(content);
            // The dialog's text is still updated while not running, but it is not shown.
            if (running)
                progressDialog.show();
        }
    }

    public void setProgressDialogContent(String content) {
        if (progressDialog != null) {
            progressDialog.setProgressText(content);
        }
    }

    public boolean isProgressDialogShow() {
        return progressDialog != null ? progressDialog.isShowing() : false;
    }

    public void showProgressDialog() {
        showProgressDialog("加载中，请稍后……");
    }

    /**
     * Dismisses only after every pending id has been removed. A failing dismiss is logged, not
     * thrown.
     */
    public void dismissProgressDialog() {//关闭进度条框
        if (pendingRequests.isEmpty() && progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtils.logError("网络提示框失效");
            }
        }
    }

    /**
     * Null content or a missing title bar leaves the title unchanged.
     */
    protected final void setTitleText(String content) {
        if (content != null && titleView != null) {
            titleView.setTitle(content);
        }
    }

    protected final void setBackButton() {
        // Passing a null listener leaves the click behaviour to TitleView.
        setLeftButtonRes(R.drawable.back, null);
    }

    protected final void setLeftButton(String content, View.OnClickListener listener) {
        setLeftButtonWithIcon(content, -1, listener);
    }

    protected final void setLeftButtonRes(int resId, View.OnClickListener listener) {
        setLeftButtonWithIcon("", resId, listener);
    }

    protected final void setLeftButtonWithIcon(String content, int resId, View.OnClickListener listener) {
        if (titleView != null) {
            // -1 selects the text-only TitleView overload. Any other value is passed on as a
            // drawable resource.
            if (resId == -1)
                titleView.setLeftButton(content, listener);
            else
                titleView.setLeftButton(content, resId, listener);
        }
    }

    protected final void setRightButton(String content, View.OnClickListener listener) {
        setRightButtonWithIcon(content, -1, listener);
    }

    protected final void setRightButtonRes(int resId, View.OnClickListener listener) {
        setRightButtonWithIcon("", resId, listener);
    }

    protected final void setRightButtonWithIcon(String content, int resId, View.OnClickListener listener) {
        if (titleView != null) {
            if (resId == -1)
                titleView.setRightButton(content, listener);
            else
                titleView.setRightButton(content, resId, listener);
        }
    }

    /**
     * The overloads without a callback pass null, and those without a flag default to showing the
     * progress dialog.
     */
    public void getData(String url, TreeMap map, int what, boolean isShowProgress) {
        getData(url, map, null, what, isShowProgress);
    }

    public void getData(String url, TreeMap map, int what) {
        getData(url, map, what, true);
    }

    public void getData(String url, TreeMap map, DataCallback callBack, int what) {
        getData(url, map, callBack, what, true);//网络请求方法
    }

    public void getData(String url, TreeMap map, DataCallback callBack, int what, boolean isShowProgress) {//网络请求方法
        // The id is recorded only together with showing the dialog, so a request made without
        // progress never blocks or triggers the dismiss.
        if (isShowProgress && pendingRequests.isEmpty()) {
            showProgressDialog();//显示提示框
            pendingRequests.add(what);
        }
        RequestManager.getInstance().request(this, what, url, map, callBack);//数据请求
    }

    public void getDataUpload(String url, EntityProvider entity, DataCallback callBack, int what, boolean isShowProgress) {//带文件上传操作
        if (isShowProgress && pendingRequests.isEmpty()) {
            showProgressDialog();
            pendingRequests.add(what);
        }
        RequestManager.getInstance().upload(this, what, url, entity, callBack);
    }

    /**
     * Unlike the other upload overload, this one has no flag. It shows the dialog with the given
     * text whenever no request is pending.
     */
    public void getDataUpload(String url, EntityProvider entity, DataCallback callBack, int what, String content) {//上传操作
        if (pendingRequests.isEmpty()) {
            showProgressDialog(content);
            pendingRequests.add(what);
        }
        RequestManager.getInstance().upload(this, what, url, entity, callBack);
    }

    /**
     * RequestManager callbacks are forwarded as messages to httpHandler, whose handleMessage picks
     * the hook by the type of msg.obj.
     */
    @Override
    public void onResponsSuccess(int what, Object result) {//交易成功处理
        httpHandler.sendMessage(httpHandler.obtainMessage(what, result));
    }

    @Override
    public void onResponsFailed(int what, HttpErrorInfo httpInfo) {// 交易失败处理
        httpHandler.sendMessage(httpHandler.obtainMessage(what, httpInfo));
    }

    @Override
    public void onResponsFinished(int what) {// 网络请求结束
        // A fresh NetworkResult is used only as a marker, so httpHandler routes this message to
        // onCloseResultHttpData.
        NetworkResult result = new NetworkResult();
        httpHandler.sendMessage(httpHandler.obtainMessage(what, result));
    }

    /**
     * Hook for subclasses. It receives every result that is neither an error nor a finish marker,
     * null payloads included.
     */
    public void onSuccessResultHttpData(int what, Object result) {
    }

    public void onErrorResultHttpData(int what, HttpErrorInfo errorInfo) {//错误处理方法
        if (errorInfo != null) {
            showToast(errorInfo.getMsg());
            //前台登陆过期
            if (AppSettings.statusCode.equals(errorInfo.getCode())) {
                Realm realm = Realm.getDefaultInstance();
                RealmEntityServices.logout(this, realm);
                realm.close();
                finish();
                ActivityStack.getInstance().finishAllActivities();
                forward(LoginFirstAc.class);
            }
        }
    }

    /**
     * Removing the id before dismissing is required, since dismissProgressDialog only closes the
     * dialog when pendingRequests is empty.
     */
    public void onCloseResultHttpData(int what, NetworkResult result) {//交易结束后处理
        pendingRequests.remove(what);
        dismissProgressDialog();
    }

    /**
     * 取消一次网络请求
     */
    public void cancelRequest(int what) {
        // The local record is cleared and the dialog is closed before the request itself is
        // cancelled, so the dialog does not wait on a finish callback.
        pendingRequests.remove(what);
        dismissProgressDialog();
        RequestManager.getInstance().cancelRequest(this, what);
    }

    /**
     * 判断某次请求是否在请求队列当中
     */
    public boolean isInRequestQueue(int what) {
        return RequestManager.getInstance().isInQueue(this, what);
    }

    public void clearAllDialogRequest() {//清除所有的请求
        pendingRequests.clear();
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * messages run on that thread's Looper. Routing checks HttpErrorInfo first, then
     * NetworkResult, and everything else counts as success.
     */
    public final Handler httpHandler = new Handler() {//handler
        @Override
        public void handleMessage(Message msg) {
            if (this != null && running) {//当前BaseAc没有被销毁
                if (msg != null && msg.obj instanceof HttpErrorInfo) {//错误信息处理
                    onErrorResultHttpData(msg.what, (HttpErrorInfo) msg.obj);
                } else if (msg != null && msg.obj instanceof NetworkResult) {//请求结束
                    onCloseResultHttpData(msg.what, (NetworkResult) msg.obj);
                } else {//成功返回信息处理
                    onSuccessResultHttpData(msg.what, msg.obj);
                }
            } else {
                LogUtils.logError("Http Data come Back , Activity is Destroy !");
            }
        }
    };

    /**
     * Given to subclasses or helpers through getMessageHandler. Each message's what and obj are
     * passed to onHandleMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                onHandleMessage(msg.what, msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    public Handler getMessageHandler() {
        return messageHandler;
    }

    protected void onHandleMessage(int what, Object obj) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial touch-down is checked, so a drag that starts inside the field never
        // hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断手指是否在编辑框外
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean inside = false;
        if (v != null && ((v instanceof EditText))) {
            int[] location = new int[]{0, 0};
            // 获取控件在窗口中的位置
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left
                    && event.getX() < right
                    && event.getY() > top
                    && event.getY() < bottom) {
                // 点击事件在EditText内,不做处理
                inside = false;
            } else {
                // 点击事件在EditText外,隐藏键盘
                inside = true;
            }
        }
        return inside;
    }

    /**
     * 键盘隐藏方法, 在dispatchTouchEvent方法里面调用
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard open if the user explicitly forced it open.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storagePermissionCode) {
            // Only the first result is checked. An empty result array, as happens when the request
            // is interrupted, is treated as denied.
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                new AlertView("权限开启提醒", "您还没有开启存储权限，无法正常接下来使用功能.请前往设置-应用管理-" + getString(R.string.app_name) + "-权限-打开存储权限", null,
                        new String[]{"确定"}, null, this, AlertView.Style.Alert, null).show();
            } else {
                permissionnSuccess(storagePermissionCode);
            }
        } else if (requestCode == locationPermissionCode) {
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                new AlertView("权限开启提醒", "您还没有开启定位权限，无法正常接下来使用功能.请前往设置-应用管理-" + getString(R.string.app_name) + "-权限-打开定位权限", null,
                        new String[]{"确定"}, null, this, AlertView.Style.Alert, null).show();
            } else {
                permissionnSuccess(locationPermissionCode);
            }
        } else if (requestCode == cameraPermissionCode) {
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                new AlertView("权限开启提醒", "您还没有开启相机权限，无法正常接下来使用功能.请前往设置-应用管理-" + getString(R.string.app_name) + "-权限-打开相机权限", null,
                        new String[]{"确定"}, null, this, AlertView.Style.Alert, null).show();
            } else {
                permissionnSuccess(cameraPermissionCode);
            }
        }
        // This is a separate if rather than another else-if, but the codes are distinct, so at
        // most one branch runs.
        if (requestCode == devicePermissionCode) {
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                new AlertView("权限开启提醒", "您还设备权限，无法正常接下来使用功能.请前往设置-应用管理-" + getString(R.string.app_name) + "-权限-打开相机权限", null,
                        new String[]{"确定"}, null, this, AlertView.Style.Alert, null).show();
            } else {
                permissionnSuccess(cameraPermissionCode);
            }
        }
        // Called for every request code, including codes not handled above, so subclasses can
        // handle their own permission requests.
        onMyRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hook called with the request code when one of the handled permissions is granted. It is
     * empty by default.
     */
    public void permissionnSuccess(int code) {
    }

    public void onMyRequestPermissionsResult(int requestCode,
                                             String[] permissions, int[] grantResults) {
    }

    private void applyLocale() {
        // Without a saved "language" preference, the language defaults to Chinese. Only a language
        // is set, with no country.
        String language = PreferenceUtil.getString("language", Locale.CHINA.getLanguage());
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(language);
        // setLocale exists from API 17 on. Older releases need the public locale field set
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API 17
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
