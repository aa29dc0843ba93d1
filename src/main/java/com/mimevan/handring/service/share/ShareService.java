/*
 * Bridges the web page to ShareSDK for sharing and third-party login. shareShow opens the one-key
 * share dialog with either a capture of the main web view or a title, text, url and image taken
 * from a JSON object. login reuses a still-valid stored authorization or runs ShareLoginHandler.
 * It reports the user's profile and token to the page as an AUTH_GET event, or sends AUTH_ABORT on
 * cancel, and logout drops the stored account.
 */
package com.mimevan.handring.service.share;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.mimevan.androidbase.base.sharelogin.UserInfo;
import com.mimevan.androidbase.base.sharelogin.ShareLoginHandler;
import com.mimevan.androidbase.base.sharelogin.ShareLoginListener;
import com.mimevan.handring.activity.WebMainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareService {
    private Context mContext;


    public ShareService(Context context) {
        mContext = context;

    }

    public void shareShow(JSONObject params) throws Exception {
        // isShot defaults to false, so a params object without that key takes the content branch.
        boolean isShot = false;

        if(params.has("isShot")){
            isShot = params.getBoolean("isShot");
        }
        // 设置分享内容
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC); // 切换完整界面全部客户端为经典样式
        oks.setDialogMode(); // 使用对话框模式

        // 关闭SSO授权
        oks.disableSSOWhenAuthorize();

        if(isShot){

            Context context = mContext;
            // Unwraps ContextWrapper layers until it reaches an Activity or a context that is not
            // a wrapper, since mContext may wrap the activity.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            WebMainActivity activity = null;
            // If the unwrapped context is not a WebMainActivity, no view is attached and the
            // dialog opens without shared content.
            if(context instanceof WebMainActivity){
                activity = (WebMainActivity)context;
            }

            if(activity != null){
                oks.setViewToShare(activity.getWebView());
            }
        }else{
            //设置分享内容
            String content = params.getString("content");
            //分享连接
            String url = params.getString("url");
            //分享标题
            String title = params.getString("title");
            //分享图标
            Object image = params.opt("image");

            // content, url and title are required, because getString throws a JSONException that
            // leaves shareShow before any dialog is shown. image is optional but must be a string
            // when present.
            if(image != null){


                oks.setImageUrl((String)image);
            }
            // The same url is used both as the title link and as the content link.
            oks.setTitleUrl(url);

            oks.setUrl(url);

            oks.setTitle(title);

            oks.setText(content);

            // 设置自定义的外部回调
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    String platformName = platform.getName();
                    // For the platform named "SinaWeibo" the separate link is cleared and folded
                    // into the text: title "A", content "B" and url "u" give the text "【A】Bu".
                    if (platformName.equals("SinaWeibo")) {           //改写新浪微博分享内容中的url
                        paramsToShare.setUrl(null);
                        paramsToShare.setText("【"+title+"】"+content+url);
                    }

                }
            });

        }
        // Both branches end here, showing the dialog on mContext.
        oks.show(mContext);
    }

    /**
     * 转换平台名称
     */
    public String getType(String str) {
        // Maps the two open-platform names to their ShareSDK platform names; any other value,
        // including null, is returned unchanged.
        String type = "";
        if ("WXOpen".equals(str)) {
            type = "Wechat";
        } else if ("QQOpen".equals(str)) {
            type = "QQ";
        } else {
            type = str;
        }
        return type;
    }

    /**
     * 第三方登录
     */
    @JavascriptInterface
    public void login(final String platformName) {
        //登录
        final ShareLoginHandler shareLoginHandler = new ShareLoginHandler();
        // The listener is set before the branch below, but it fires only when the handler's login
        // runs.
        shareLoginHandler.setPlatform(platformName);
        shareLoginHandler.setListener(new ShareLoginListener() {
            @Override
            public boolean onLogin(String s, HashMap<String, Object> hashMap) {
                Log.d("shareSDK", " login UserInfo =" + s);
                // Profile fields are read from the platform's stored data after login, not from
                // the arguments passed to onLogin.
                callLoginJs(platformName);
                return true;
            }

            public boolean onRegister(UserInfo userInfo) {
                Log.d("shareSDK", " login UserInfo =" + userInfo.toString());
                return true;
            }

            @Override
            public boolean onCancel() {
                callCancelJs();
                return true;
            }
        });

        // A still-valid stored authorization skips the login flow and sends AUTH_GET at once from
        // the stored profile.
        if (ShareSDK.getPlatform(platformName).isAuthValid()) {
            String userId = ShareSDK.getPlatform(platformName).getDb().getUserId();
            callLoginJs(platformName);
            Log.i("orangelife",userId);
        } else {
            shareLoginHandler.login(mContext);
        }

    }

    /**
     * 回调js登录
     */
    private void callLoginJs(String platformName) {
        // Every value comes from ShareSDK's per-platform store, so the event reflects whatever
        // authorization is currently stored for platformName.
        String gender = ShareSDK.getPlatform(platformName).getDb().getUserGender();
        String headIcon = ShareSDK.getPlatform(platformName).getDb().getUserIcon();
        String name = ShareSDK.getPlatform(platformName).getDb().getUserName();
        String userId = ShareSDK.getPlatform(platformName).getDb().getUserId();
        String token = ShareSDK.getPlatform(platformName).getDb().getToken();
        JSONObject paramsJson = new JSONObject();
        try {
            // Keys sent to the page are headImage, name, openid (the stored user id) and
            // access_token.
            paramsJson.put("headImage", headIcon);
            paramsJson.put("name", name);
            paramsJson.put("openid", userId);
            paramsJson.put("access_token", ShareSDK.getPlatform(platformName).getDb().getToken());
            JSONObject eventJson = new JSONObject();
            eventJson.put("event", "AUTH_GET");
            eventJson.put("data", paramsJson);
            // The event JSON is quoted in the same way as the other events, so onTsEvent receives
            // it as a string literal.
            String jsCallStr = String.format("javascript: onTsEvent(%s)", JSONObject.quote(eventJson.toString()));
            WebMainActivity.jsInterface.runScript(jsCallStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 回调js取消授权
     */
    private void callCancelJs() {
        // The abort event has only an event key and no data.
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("event", "AUTH_ABORT");
            String jsCallStr = String.format("javascript: onTsEvent(%s)", JSONObject.quote(eventJson.toString()));
            WebMainActivity.jsInterface.runScript(jsCallStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logout(String platformName) {
        // Nothing happens when no valid authorization is stored.
        if (ShareSDK.getPlatform(platformName).isAuthValid()) {
            ShareSDK.getPlatform(platformName).removeAccount(true);
        }
    }

}
