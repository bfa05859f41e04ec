/* STAND-IN for the ironSource mediation SDK 7.x, which no registry here serves: only the members
 * ZLIronSourceAdsManager calls. It has no ad inventory: nothing is ever available or ready, and loads
 * and shows answer through the listeners with an IronSourceError. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.Map;

public class IronSource {
    private static final String TAG = "IronSourceStub";
    /**
     * The error every load and show answers with.
     */
    private static final int NO_FILL_CODE = 509;
    private static final String NO_FILL = "No ads to show (stand-in SDK has no inventory)";

    private static RewardedVideoListener sRewardedVideoListener;
    private static InterstitialListener sInterstitialListener;
    private static OfferwallListener sOfferwallListener;

    private static IronSourceError noFill() {
        return new IronSourceError(NO_FILL_CODE, NO_FILL);
    }

    /**
     * Only logs. Unlike the SDK, nothing is initialized, so no availability callback such as
     * onRewardedVideoAvailabilityChanged ever follows.
     */
    public static void init(Activity activity, String appKey) {
        Log.i(TAG, "init " + appKey);
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.i(TAG, "shouldTrackNetworkState " + track);
    }

    public static void setRewardedVideoServerParameters(Map<String, String> params) {
        Log.i(TAG, "setRewardedVideoServerParameters " + params);
    }

    public static void clearRewardedVideoServerParameters() {
        Log.i(TAG, "clearRewardedVideoServerParameters");
    }

    public static void setConsent(boolean consent) {
        Log.i(TAG, "setConsent " + consent);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    /**
     * Accepts any id and returns true, where the SDK checks the id before taking it.
     */
    public static boolean setDynamicUserId(String userId) {
        Log.i(TAG, "setDynamicUserId " + userId);
        return true;
    }

    public static void setSegmentListener(SegmentListener listener) {
        Log.i(TAG, "setSegmentListener");
    }

    public static void setSegment(IronSourceSegment segment) {
        Log.i(TAG, "setSegment " + segment);
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        Log.i(TAG, "addImpressionDataListener");
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        sOfferwallListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    /**
     * Fails at once, inside this call, with the no-fill error, and does nothing when no listener
     * is set; the SDK plays an available video and reports through the listener later.
     */
    public static void showRewardedVideo(String placementName) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoAdShowFailed(noFill());
        }
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    /**
     * Always null here, where the SDK returns the configured placement with its reward.
     */
    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return null;
    }

    /**
     * The failure arrives synchronously within this call, so a listener that calls
     * loadInterstitial again from onInterstitialAdLoadFailed recurses; the SDK answers
     * asynchronously.
     */
    public static void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
        if (sInterstitialListener != null) {
            sInterstitialListener.onInterstitialAdLoadFailed(noFill());
        }
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    public static void showInterstitial(String placementName) {
        if (sInterstitialListener != null) {
            sInterstitialListener.onInterstitialAdShowFailed(noFill());
        }
    }

    public static boolean isOfferwallAvailable() {
        return false;
    }

    public static void showOfferwall(String placementName) {
        if (sOfferwallListener != null) {
            sOfferwallListener.onOfferwallShowFailed(noFill());
        }
    }

    public static void getOfferwallCredits() {
        if (sOfferwallListener != null) {
            sOfferwallListener.onGetOfferwallCreditsFailed(noFill());
        }
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        if (banner != null && banner.listener != null) {
            banner.listener.onBannerAdLoadFailed(noFill());
        }
    }

    public static boolean isBannerPlacementCapped(String placementName) {
        return false;
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        Log.i(TAG, "destroyBanner");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }
}
