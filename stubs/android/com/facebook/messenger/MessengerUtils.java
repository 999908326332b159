/*
 * Stand-in for the Messenger SDK's MessengerUtils (not rebuilt): hands the content to the
 * Messenger app with a send intent; without Messenger nothing is sent.
 */
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";

    public static void shareToMessenger(Activity activity, int requestCode,
            ShareToMessengerParams params) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setPackage(PACKAGE_NAME)
                .setType(params.mimeType)
                .putExtra(Intent.EXTRA_STREAM, params.uri);
        try {
            activity.startActivityForResult(send, requestCode);
        } catch (ActivityNotFoundException e) {
            // Messenger is not installed
        }
    }
}
