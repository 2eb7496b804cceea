// Stand-in for the ad library's banner view: no ad service can be reached here, so it shows
// nothing and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing: there is no ad service here. */
    public void loadAd(AdRequest request) {
    }
}
