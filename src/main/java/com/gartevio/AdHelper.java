/*
 * Keeps one shared set of ads for the app: three interstitials (start, exit and action), each
 * loaded from a placement id in the string resources, and a batch of native ads. A load call must
 * come before the matching show call, since each show is skipped unless its ad reports itself
 * loaded. initializeNativeAds starts a batch and tells its listener once every ad in it has
 * answered; getNativeAds hands out that batch's list, which fills as ads arrive. getInstance must
 * be called first, because the activity it stores supplies every context and string.
 */
package com.gartevio;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class AdHelper {

    /**
     * The codes onReload understands; any other value reloads nothing.
     */
    public static final int EXIT_AD_ONLY = 1;
    public static final int ACTION_AD_ONLY = 2;

    public interface AdsListener {
        void nativeLoaded();
        void nativeFailed();
    }

    /**
     * Static, so it outlives activities and keeps a reference to the last activity passed to
     * getInstance.
     */
    private static AdHelper instance;

    private Activity activity;
    /**
     * Each is null until its first load and is replaced by a new object on every load.
     */
    private InterstitialAd startInterstitial, exitInterstitial, actionInterstitial;
    /**
     * Replaced, not cleared, by each initializeNativeAds, so a caller still holding the old list
     * keeps the old ads.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();
    /**
     * Null after onStop, so a batch that finishes then reaches no one.
     */
    private AdsListener nativeListener;

    // One helper for the app; it works for the activity that asked last
    public static AdHelper getInstance(Activity activity) {
        if (instance == null) instance = new AdHelper();
        instance.activity = activity;
        return instance;
    }

    public void loadStartInterstitial() {
        startInterstitial = load(startInterstitial, R.string.start_interstitial_placement_id);
    }

    public void showStartInterstitial() {
        // Also does nothing before the first load.
        if (isLoaded(startInterstitial)) startInterstitial.show();
    }

    public void onReload(int which) {
        // Any other value leaves both ads as they are.
        if (which == EXIT_AD_ONLY)
            exitInterstitial = load(exitInterstitial, R.string.exit_interstitial_placement_id);
        else if (which == ACTION_AD_ONLY)
            actionInterstitial = load(actionInterstitial, R.string.action_interstitial_placement_id);
    }

    // Finishes the current activity once the exit ad is dismissed, or at once when there is no ad
    public void showAppExitInterstitial() {
        // Captured so that a later getInstance call from another activity does not change which
        // activity is finished on dismissal.
        final Activity exiting = activity;
        if (!isLoaded(exitInterstitial)) {
            exiting.finish();
            return;
        }
        exitInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                exiting.finish();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }
        });
        exitInterstitial.show();
    }

    // "onBack": back from a puzzle
    public void showInterstitalForActionName(String name) {
        // Only the exact name "onBack" shows the ad; every other name does nothing.
        if ("onBack".equals(name) && isLoaded(actionInterstitial)) actionInterstitial.show();
    }

    // Calls the listener once all count ads have answered: nativeLoaded if any came in, else nativeFailed
    public void initializeNativeAds(final int count, AdsListener listener) {
        nativeListener = listener;
        final ArrayList<NativeAd> loaded = new ArrayList<NativeAd>();
        // Publishing the new list first lets answered tell batches apart: if batch A of 3 is still
        // loading when batch B starts, A's third answer finds nativeAds pointing at B's list and
        // returns.
        nativeAds = loaded;
        AdListener batchListener = new AdListener() {
            // One counter per batch, shared by all count ads because they all get this same
            // listener.
            int answers = 0;

            @Override
            public void onAdLoaded(Ad ad) {
                loaded.add((NativeAd) ad);
                answered();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                answered();
            }

            // Late answers of a batch that a newer one replaced go nowhere
            private void answered() {
                // Goes on only at the count-th answer: with count 3, answers 1 and 2 return. With
                // count 0 no ad is created and the listener is never called.
                if (++answers < count || nativeAds != loaded || nativeListener == null) return;
                if (loaded.isEmpty()) nativeListener.nativeFailed();
                else nativeListener.nativeLoaded();
            }
        };
        for (int i = 0; i < count; i++) {
            // The ad gets the application context; the activity is used only to read the placement
            // id.
            NativeAd ad = new NativeAd(activity.getApplicationContext(), activity.getString(R.string.native_placement_id));
            ad.setAdListener(batchListener);
            ad.loadAd();
        }
    }

    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    // A stopped puzzle screen is no longer called back
    public void onStop() {
        nativeListener = null;
    }

    private InterstitialAd load(InterstitialAd old, int placementId) {
        // The old ad is destroyed before its replacement is made; callers keep only the returned
        // object.
        if (old != null) old.destroy();
        InterstitialAd ad = new InterstitialAd(activity.getApplicationContext(), activity.getString(placementId));
        ad.loadAd();
        return ad;
    }

    private static boolean isLoaded(InterstitialAd ad) {
        return ad != null && ad.isAdLoaded();
    }
}
