// Stand-in for com.google.android.gms.ads.MobileAds (play-services-ads, not served here): initialising
// finishes at once, with no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // This runs before initialize returns, whereas the SDK calls back later.
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
