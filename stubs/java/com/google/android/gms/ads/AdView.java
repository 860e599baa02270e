// Stand-in for com.google.android.gms.ads.AdView (play-services-ads, not served here). No ad is ever
// loaded: the view stays empty (no fill), so the screen lays out as without ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * A second call is accepted here, unlike the SDK's AdView, which throws.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Answers no fill: nothing is added to the view. */
    public void loadAd(AdRequest adRequest) {
    }
}
