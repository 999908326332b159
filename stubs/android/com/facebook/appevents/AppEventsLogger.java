/*
 * Stand-in for the Facebook SDK's AppEventsLogger (not rebuilt): app events are not sent anywhere.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
