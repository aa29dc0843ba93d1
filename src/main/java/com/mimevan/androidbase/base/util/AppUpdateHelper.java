/*
 * Shows an update dialog unless the caller says the version is the latest; the download button
 * opens the url in whatever handles ACTION_VIEW.
 */
package com.mimevan.androidbase.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The dialog that offers a newer version's download; a forced update can't be put off.
 */
public class AppUpdateHelper {
    private final Activity activity;
    private final boolean latest;
    private final String latestVersion;
    private final String desc;
    private final String url;
    private final boolean force;

    public AppUpdateHelper(Activity activity, boolean latest, String latestVersion, String desc, String url, boolean force) {
        this.activity = activity;
        this.latest = latest;
        this.latestVersion = latestVersion;
        this.desc = desc;
        this.url = url;
        this.force = force;
    }

    public void show() {
        // When already on the latest version, nothing is shown.
        if (latest) {
            return;
        }
        // A forced dialog cannot be cancelled by back or an outside touch, and it gets no negative
        // button below.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + latestVersion)
                .setMessage(desc)
                .setCancelable(!force)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Pressing the button closes the dialog, so a forced update shows it again
                        // at once and it stays up.
                        if (force) {
                            show();
                        }
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
