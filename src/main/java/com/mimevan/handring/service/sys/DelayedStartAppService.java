/*
 * Opens WebMainActivity thirty seconds after the service is started. onHandleIntent runs on the
 * IntentService worker thread, so the sleep does not block the main thread; an interrupt only ends
 * the wait early.
 */
package com.mimevan.handring.service.sys;

import android.app.IntentService;
import android.content.Intent;

import com.mimevan.handring.activity.WebMainActivity;

public class DelayedStartAppService extends IntentService {
    public DelayedStartAppService() {
        super("DelayedStartAppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Thread.sleep(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // CLEAR_TOP removes any activities above an existing WebMainActivity in that task.
        Intent newIntent = new Intent(getApplicationContext(), WebMainActivity.class);
        //这里一定要FLAG_ACTIVITY_NEW_TASK
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(newIntent);
    }
}
