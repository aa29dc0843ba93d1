/*
 * Shows the custom buttons, then the fixed platforms, in one list. An index below the custom count
 * runs that button's click; otherwise the index minus the count picks the platform, so with two
 * buttons index 2 is Wechat. Sharing joins text and URL with a space, after the callback may
 * change them.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for OnekeyShare (a share service, not rebuilt): a share sheet of the platforms and the
 * custom buttons. A platform hands the text and link, after the customize callback, to Android's
 * own share chooser; nothing is posted anywhere.
 */
public class OnekeyShare {
    static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "SinaWeibo"};

    private final List<String> customNames = new ArrayList<String>();
    private final List<View.OnClickListener> customClicks = new ArrayList<View.OnClickListener>();
    private ShareContentCustomizeCallback callback;
    private String title;
    private String text;
    private String url;

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    /** The view is shared as a picture by the platforms; the chooser here gets the text. */
    public void setViewToShare(View view) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener click) {
        customNames.add(label);
        customClicks.add(click);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        List<String> names = new ArrayList<String>(customNames);
        for (String p : PLATFORMS) {
            names.add(p);
        }
        new AlertDialog.Builder(context).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < customClicks.size()) {
                    customClicks.get(which).onClick(null);
                } else {
                    share(context, ShareSDK.getPlatform(PLATFORMS[which - customClicks.size()]));
                }
            }
        }).show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setUrl(url);
        if (callback != null) {
            callback.onShare(platform, params);
        }
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{params.getText(), params.getUrl()}) {
            if (part != null) {
                body.append(body.length() == 0 ? "" : " ").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body.toString());
        context.startActivity(Intent.createChooser(send, platform.getName()));
    }
}
