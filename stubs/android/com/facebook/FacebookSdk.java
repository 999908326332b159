/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): initialising it does
 * nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
