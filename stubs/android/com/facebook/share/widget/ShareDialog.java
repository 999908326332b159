/*
 * Stand-in for the Facebook SDK's ShareDialog (a sign-in and sharing service, not rebuilt): with
 * no Facebook here, no content can be shown.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void show(ShareContent content) {
    }
}
