/*
 * Starts DelayedStartAppService, which later opens the main activity, in reaction to any broadcast
 * it receives; the intent's action is not checked.
 */
package com.mimevan.handring.service.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DelayedStartAppService.class));
        Log.i("BootBroadcastReceiver", "BootBroadcastReceiver");
    }
}
