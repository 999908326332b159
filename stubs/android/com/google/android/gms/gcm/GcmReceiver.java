/*
 * Stand-in for the push SDK's GcmReceiver (the real one is not served): the receiver the manifest
 * registers for push broadcasts. It hands each message, with its extras, to the app's service that
 * handles the same action, holding a wake lock until the service calls completeWakefulIntent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        startWakefulService(context, message);
    }
}
