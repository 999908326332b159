/*
 * Stand-in for the ad SDK's AdView: a plain, empty view. No ad service is reached and no ad is
 * shown; it only lets the screens that place an ad run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
