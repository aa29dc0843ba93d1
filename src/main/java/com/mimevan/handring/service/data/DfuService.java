/*
 * Subclasses the Nordic DFU base service, supplying only the activity its progress notification
 * opens.
 */
package com.mimevan.handring.service.data;

import android.app.Activity;

import com.mimevan.handring.activity.HandUpdateAc;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic's DFU service for the band's firmware update; its notification opens the update screen.
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Tapping the notification brings up HandUpdateAc.
        return HandUpdateAc.class;
    }
}
