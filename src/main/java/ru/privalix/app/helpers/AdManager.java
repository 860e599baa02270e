/*
 * Sets up AdMob advertising for an activity unless SettingsHelper says ads are hidden, using the
 * app id and entry list that SettingsHelper supplies. After initializing the Mobile Ads SDK, it
 * shuffles the entries and adds one banner to the activity's user_bottom_box layout. It then
 * counts views in SharedPreferences and loads and shows an interstitial only on every N-th counted
 * view. The loaded interstitial is kept in a static field shared by the load callbacks.
 */
package ru.privalix.app.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.helpers.utils.Utils;

public final class AdManager {
    public static final AdManager INSTANCE = new AdManager();
    /**
     * Written only from the load callbacks: cleared when loading fails, and set on success just
     * before the ad is shown.
     */
    static InterstitialAd mInterstitialAd;

    private AdManager() {
    }

    public static final void initialize(final Activity activity) {
        if (SettingsHelper.INSTANCE.isHideAds()) {
            return;
        }
        SettingsHelper settingsHelper = SettingsHelper.INSTANCE;
        // An empty app id or an empty entry list skips everything, including SDK initialization.
        if (settingsHelper.getAdmobAppId().length() > 0) {
            ArrayList<Map<String, String>> adMobBanners = settingsHelper.getAdMobBanners();
            if (!adMobBanners.isEmpty()) {
                try {
                    // The completion listener ignores the status. If initialize throws, no banner
                    // or interstitial is attempted.
                    MobileAds.initialize(activity, status -> {
                    });
                } catch (Exception unused) {
                    return;
                }
                LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.user_bottom_box);
                // Shuffles the list in place, so when several banner entries exist, a random one
                // is tried first.
                Collections.shuffle(adMobBanners);
                // Only the first usable banner is shown
                for (Map<String, String> map : adMobBanners) {
                    if ("banner".equals(Utils.getStringItem(map, "type"))) {
                        String stringItem = Utils.getStringItem(map, "code");
                        if (stringItem.length() == 0) {
                            continue;
                        } else {
                            AdView adView = new AdView(activity);
                            AdSize adSize = AdSize.BANNER;
                            // getCurrentWindowMetrics exists only from API 30, so older devices
                            // keep the fixed BANNER size.
                            if (Build.VERSION.SDK_INT >= 30) {
                                float width = linearLayout.getWidth();
                                // The container reports a width of 0 before it has been laid out,
                                // so the window width is used instead.
                                if (width == 0.0f) {
                                    width = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
                                }
                                // The adaptive size takes dp, so pixels are divided by density;
                                // for example, 1080 px at density 2.75 gives 392 dp.
                                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (width / activity.getResources().getDisplayMetrics().density));
                            }
                            adView.setAdSize(adSize);
                            adView.setAdUnitId(stringItem);
                            adView.loadAd(new AdRequest.Builder().build());
                            linearLayout.addView(adView, new LinearLayout.LayoutParams(-1, -2));
                            break;
                        }
                    }
                }
                // Only the first usable interstitial entry counts; it is shown every N-th view
                for (Map<String, String> map2 : adMobBanners) {
                    if ("interstitial".equals(Utils.getStringItem(map2, "type"))) {
                        String stringItem2 = Utils.getStringItem(map2, "code");
                        if (stringItem2.length() == 0) {
                            continue;
                        } else {
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("admob", 0);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // The counter is incremented and saved before the check, even on views
                            // where no ad is loaded.
                            int i = sharedPreferences.getInt("views", 0) + 1;
                            edit.putInt("views", i);
                            edit.apply();
                            // With a count of 3, views 1 and 2 load nothing and view 3 loads an
                            // interstitial.
                            if (i % SettingsHelper.INSTANCE.getAdmobInterstitialCount() == 0) {
                                InterstitialAd.load(activity, stringItem2, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        AdManager.mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        // Shown as soon as it finishes loading, on the activity
                                        // passed to initialize.
                                        AdManager.mInterstitialAd = interstitialAd;
                                        InterstitialAd ad = AdManager.mInterstitialAd;
                                        if (ad != null) {
                                            ad.show(activity);
                                        }
                                    }
                                });
                            }
                            // Returning here also ends the loop on views where the counter does
                            // not match, so later interstitial entries are never tried.
                            return;
                        }
                    }
                }
            }
        }
    }
}
