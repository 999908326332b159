/*
 * Stand-in for the Facebook SDK's MessageDialog (not rebuilt): shows nothing.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class MessageDialog {

    public static void show(Activity activity, ShareContent content) {
    }
}
