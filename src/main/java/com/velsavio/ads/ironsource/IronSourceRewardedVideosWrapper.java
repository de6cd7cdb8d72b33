/*
 * Bridges IronSource rewarded videos to native code. init registers one shared static listener on
 * the UI context. load only reports whether a video is available. show applies per-show server
 * parameters and the user ID before playing a placement. Each listener event is forwarded to a
 * static native method, with the ad network name taken from the AdInfo when one is given.
 */
package com.velsavio.ads.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;

@SuppressWarnings("unused")
public class IronSourceRewardedVideosWrapper {
    private static final String TAG = IronSourceRewardedVideosWrapper.class.getSimpleName();
    private static final String UNKNOWN_NETWORK = "UNKNOWN";
    /**
     * One listener instance is shared by all calls, and it is registered only once because init
     * returns early after the first call.
     */
    private static final IronSourceRewardedVideoListener listener = new IronSourceRewardedVideoListener();
    private static boolean initialized = false;

    /**
     * The flag is set before the listener registration is queued, so a second call returns true
     * even if that registration has not run yet. synchronized keeps two first calls from both
     * queuing it.
     */
    public static synchronized boolean init(final String appId) {
        if (initialized) {
            return true;
        }

        initialized = true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                IronSource.setLevelPlayRewardedVideoListener(listener);
            }
        });

        return true;
    }

    /**
     * Does not request a load. It returns false with an error log when IronSourceWrapper reports
     * the SDK as not initialized; otherwise it returns the SDK's current rewarded video
     * availability.
     */
    public static boolean load(final String placementId) {

        if(!IronSourceWrapper.sdkInitialized()) {
            Log.e(TAG, "IronSource SDK is not initialized! Initialize it before loading an ad.");
            return false;
        }

        return IronSource.isRewardedVideoAvailable();
    }

    public static void show(final String placementId,
                            final HashMap<String, String> customParameters,
                            final String dynamicUserId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // Earlier server parameters are cleared first, so values from a previous show do
                // not carry into this one. All four steps run in order inside one queued task.
                IronSource.clearRewardedVideoServerParameters();

                IronSource.setRewardedVideoServerParameters(customParameters);

                IronSource.setDynamicUserId(dynamicUserId);

                IronSource.showRewardedVideo(placementId);
            }
        });
    }

    private static native void onRewardedVideoDidShow(String adNetworkName);
    private static native void onRewardedVideoDidFailToShowWithError(String adNetworkName, String error);
    private static native void onRewardedVideoHasChangedAvailability(String adNetworkName, boolean available);
    private static native void onDidReceiveRewardForPlacement(String adNetworkName, String placement, String currency, int amount);
    private static native void onRewardedVideoDidClose(String adNetworkName);
    private static native void onRewardedVideoDidClick(String adNetworkName, String placement);
    private static native void callSDKInitializedCallback();

    private static class IronSourceRewardedVideoListener implements LevelPlayRewardedVideoListener {

        /**
         * Every availability event also fires the SDK-initialized callback, so native code may
         * receive it more than once.
         */
        @Override
        public void onAdAvailable(AdInfo adInfo) {
            callSDKInitializedCallback();
            onRewardedVideoHasChangedAvailability(adInfo.getAdNetwork(), true);
        }

        @Override
        public void onAdUnavailable() {
            // This event carries no AdInfo, so the network is reported as UNKNOWN.
            onRewardedVideoHasChangedAvailability(UNKNOWN_NETWORK, false);
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            onRewardedVideoDidShow(adInfo.getAdNetwork());
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            onRewardedVideoDidFailToShowWithError(adInfo.getAdNetwork(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            onRewardedVideoDidClick(adInfo.getAdNetwork(), placement.getPlacementName());
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            // A reward with no placement is dropped. Otherwise the reward name is passed as the
            // currency, together with its amount.
            if (placement != null) {
                onDidReceiveRewardForPlacement(adInfo.getAdNetwork(), placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
            }
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            onRewardedVideoDidClose(adInfo.getAdNetwork());
        }
    }
}
