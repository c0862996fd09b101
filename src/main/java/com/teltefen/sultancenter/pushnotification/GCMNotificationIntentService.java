/*
 * Runs on a worker thread for each intent that GcmBroadcastReceiver starts under a wake lock. It
 * reads the extras and then releases that wake lock.
 */
package com.teltefen.sultancenter.pushnotification;

import android.app.IntentService;
import android.content.Intent;

public class GCMNotificationIntentService extends IntentService {
    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            intent.getExtras();
        } finally {
            // Placed in finally so the receiver's wake lock is released even if handling the
            // intent throws.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
