/*
 * Catches incoming broadcasts and hands each one to GCMNotificationIntentService in this app's
 * package, starting it through startWakefulService. The device stays awake until the service calls
 * completeWakefulIntent.
 */
package com.teltefen.sultancenter.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // setComponent changes the incoming intent and returns it, so the original extras reach
        // the service.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to the sender when the broadcast is ordered.
        setResultCode(Activity.RESULT_OK);
    }
}
