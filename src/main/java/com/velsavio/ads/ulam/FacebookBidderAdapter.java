/*
 * Bids for Facebook interstitial and rewarded video ads through BiddingKit, then loads and shows
 * ads with the winning bid's payload. The expected order is initializeSDK, then a bid request,
 * whose price goes to native code, then load, then show; a win or loss report can follow any
 * successful bid. The app key, the bidder and the latest bid per format are static, so every
 * instance shares them; only the ad cache is per instance. Loads and shows are queued on the
 * Android UI thread. Ad SDK events come back through the listener classes, which forward them to
 * the inherited callbacks tagged with NETWORK.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.velsavio.ads.AdCache;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class FacebookBidderAdapter extends GenericAdapter {

    public static final String DEBUG_TAG = "MCAds - Facebook Bidder";

    /**
     * Forwards each interstitial event keyed by the ad's own placement id; dismissal and errors
     * also destroy the ad.
     */
    private class FacebookInterstitialListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            onInterstitialShown(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // The shown ad was already popped from the cache by showInterstitial, so destroying it
            // here leaves no cached reference behind.
            ad.destroy();
            FacebookBidderAdapter.onInterstitialDismissed(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onError(Ad ad, AdError e) {
            // Drops this specific ad from the cache so a later show cannot pop a failed ad; the
            // reason string is code, colon, message, e.g. code 7 with message "x" gives "7: x".
            cachedAds.removeAd(ad.getPlacementId(), ad);
            onInterstitialFailedToLoad(e.getErrorCode() + ": " + e.getErrorMessage(), ad.getPlacementId(), NETWORK);
            ad.destroy();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            onInterstitialLoaded(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onAdClicked(Ad ad) {
            onInterstitialClicked(ad.getPlacementId(), NETWORK);
        }

        /**
         * Interstitial impressions are not reported; shown is reported from
         * onInterstitialDisplayed instead.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Keeps the placement id because the completion and close callbacks receive no Ad to read it
     * from.
     */
    private class FacebookRewardedVideoListener implements RewardedVideoAdListener {

        private String _placementId;

        public FacebookRewardedVideoListener(String placementId) {
            _placementId = placementId;
        }

        @Override
        public void onError(Ad ad, AdError e) {
            cachedAds.removeAd(ad.getPlacementId(), ad);
            onRewardedVideoFailedToLoad(e.getErrorCode() + ": " + e.getErrorMessage(), ad.getPlacementId(), NETWORK);
            ad.destroy();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            onRewardedVideoLoaded(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onAdClicked(Ad ad) {
            onRewardedVideoClicked(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Unlike interstitials, rewarded videos report shown when the impression is logged.
            onRewardedVideoShown(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Passes an empty string and 0 for the reward arguments; the user id and reward given
            // at load travel in RewardData instead.
            onRewardedVideoRewarded(_placementId, "", 0, NETWORK);
        }

        @Override
        public void onRewardedVideoClosed() {
            onRewardedVideoDismissed(_placementId, NETWORK);
        }
    }

    /**
     * Rebuilt by every bid request of either format, so it only ever holds the most recent bidder.
     */
    private static BidderWithNotifier s_facebookBidder = null;
    /**
     * Set by initializeSDK; both bid request methods log and return without bidding while it is
     * null.
     */
    private static String s_appKey = null;

    private static final String NETWORK = "facebook";

    /**
     * Each successful bid response overwrites the bid for its format; load and win/loss reporting
     * always use whichever bid is latest, and nothing here clears them.
     */
    private static BidWithNotification s_lastInterstitialBid = null;
    private static BidWithNotification s_lastRewardedVideoBid = null;

    /**
     * Limits BiddingKit.init to the first initializeSDK call; later calls only replace the app
     * key.
     */
    private static boolean s_hasCalledInitOnce = false;

    /**
     * Keyed by placement id: loads store ads here, shows pop them, and load errors remove them.
     */
    private AdCache<Ad> cachedAds = new AdCache<>();

    /**
     * An empty options array turns data processing restrictions off; otherwise the "LDU" option is
     * set with the two extra arguments shown.
     */
    public static void setCCPADataProtectionPolicy(boolean allowDataProcessing)
    {
        if(allowDataProcessing)
        {
            AdSettings.setDataProcessingOptions(new String[] {} );
        }
        else
        {
            AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 1, 1000);
        }
    }

    /**
     * Synchronized so two concurrent first calls cannot both run BiddingKit.init. Always returns
     * true.
     */
    public synchronized boolean initializeSDK(String appKey) {

        s_appKey = appKey;

        if(!s_hasCalledInitOnce)
        {
            BiddingKit.init(Velsavio.getActivity());
            s_hasCalledInitOnce = true;
        }
        return true;
    }

    /**
     * The result arrives asynchronously through onBidRequestedInterstitials: the bid price with
     * true on success, or 0 with false on failure.
     */
    public void getInterstitialBidRequest(String placementId) {

        if(s_appKey == null)
        {
            Log.e(DEBUG_TAG, "AppKey not set while trying to load a Facebook Bidding Interstitial. Was initialization called?");
            return;
        }

        s_facebookBidder = new FacebookBidder.Builder(s_appKey, placementId, FacebookAdBidFormat.INTERSTITIAL, BidderTokenProvider.getBidderToken(Velsavio.getActivity())).buildWithNotifier();

        s_facebookBidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(BidWithNotification notification) {

                // Stored before the price is reported, so a load or notify issued in response uses
                // this bid.
                s_lastInterstitialBid = notification;

                onBidRequestedInterstitials(notification.getPrice(), true);
            }

            @Override
            public void handleBidResponseFailure(String error) {

                onBidRequestedInterstitials(0, false);
            }
        });
    }

    /**
     * Each report runs on a new thread, and it is sent for whichever interstitial bid is latest
     * when the thread runs, not necessarily the bid that was priced.
     */
    public void notifyInterstitialBidWin(boolean won)
    {
        if(s_lastInterstitialBid != null)
        {
            if (won) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastInterstitialBid.notifyWin();
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastInterstitialBid.notifyLoss();
                    }
                }).start();
            }
        }
        else{
            Log.e(DEBUG_TAG, "Failed to notify bid, because we don't have reference to any bid.");
        }

    }

    /**
     * Returns Requested (0) as soon as the load is queued, not when the ad has loaded; it returns
     * RequestFailed (1) only when no bid exists. The load outcome comes later through
     * FacebookInterstitialListener.
     */
    public int loadInterstitial(String placementId) {

        if (s_lastInterstitialBid == null) {
            Log.e(DEBUG_TAG, "Failed to load interstitial. We don't have any bid to use");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {

                // The bid payload is read when this runnable runs on the UI thread, so a newer bid
                // arriving in between is the one used.
                InterstitialAd interstitialAd = new InterstitialAd(Velsavio.getActivity(), placementId);

                InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                        .withAdListener(new FacebookInterstitialListener())
                        .withBid(s_lastInterstitialBid.getPayload())
                        .build();


                // Cached before loadAd so that the listener's removeAd on error can find it.
                cachedAds.storeAd(placementId, interstitialAd);
                interstitialAd.loadAd(loadAdConfig);
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    /**
     * Pops the ad; a loaded, valid ad is shown on the UI thread and true is returned at once,
     * without waiting for display.
     */
    public boolean showInterstitial(String placementId) {

        InterstitialAd interstitialAd = (InterstitialAd)cachedAds.popAd(placementId);

        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Interstitial that is not ready!");
            // An ad still loading goes back to the cache, where its load can still show or drop it.
            if (interstitialAd != null) {
                cachedAds.storeAd(placementId, interstitialAd);
            }
            return false;
        }

        // An invalidated ad is destroyed and not put back, so the next show for this placement
        // finds nothing until another load.
        if (interstitialAd.isAdInvalidated()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Interstitial that has been invalidated!");
            onInterstitialFailedToShow("Trying to show a Facebook Interstitial that has been invalidated!", placementId, NETWORK);
            interstitialAd.destroy();
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
            }
        });

        return true;
    }

    /**
     * Mirrors getInterstitialBidRequest for rewarded videos, reporting through
     * onBidRequestedRewardedVideos.
     */
    public void getRewardedVideoBidRequest(String placementId) {

        if(s_appKey == null)
        {
            Log.e(DEBUG_TAG, "AppKey not set while trying to load a Facebook Bidding Interstitial. Was initialization called?");
            return;
        }

        s_facebookBidder = new FacebookBidder.Builder(s_appKey, placementId, FacebookAdBidFormat.REWARDED_VIDEO, BidderTokenProvider.getBidderToken(Velsavio.getActivity())).buildWithNotifier();

        s_facebookBidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(BidWithNotification notification) {

                s_lastRewardedVideoBid = notification;

                onBidRequestedRewardedVideos(notification.getPrice(), true);
            }

            @Override
            public void handleBidResponseFailure(String error) {

                onBidRequestedRewardedVideos(0, false);
            }
        });
    }

    /**
     * Like notifyInterstitialBidWin, this reports on a new thread against the latest rewarded
     * video bid.
     */
    public void notifyRewardedVideoBidWin(boolean won)
    {
        if(s_lastRewardedVideoBid != null)
        {
            if (won) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastRewardedVideoBid.notifyWin();
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastRewardedVideoBid.notifyLoss();
                    }
                }).start();
            }
        }
        else{
            Log.e(DEBUG_TAG, "Failed to notify bid, because we don't have reference to any bid.");
        }
    }

    /**
     * userId and reward are wrapped in RewardData and sent with the load config. Returns Requested
     * (0) once the load is queued, or RequestFailed (1) when there is no bid.
     */
    public int loadRewardedVideo(String placementId, String userId, String reward) {

        if (s_lastRewardedVideoBid == null) {
            Log.e(DEBUG_TAG, "Failed to load rewarded video. We don't have any bid to use");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {


                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(Velsavio.getActivity(), placementId);
                RewardData rewardData = new RewardData(userId, reward);

                RewardedVideoAd.RewardedVideoLoadAdConfig rewardedVideoLoadAdConfig = rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(new FacebookRewardedVideoListener(placementId))
                        .withRewardData(rewardData)
                        .withBid(s_lastRewardedVideoBid.getPayload())
                        .build();

                // Cached before loadAd so an error callback can remove it from the cache.
                cachedAds.storeAd(placementId, rewardedVideoAd);
                rewardedVideoAd.loadAd(rewardedVideoLoadAdConfig);
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    /**
     * Same flow as showInterstitial: a not-yet-loaded ad goes back to the cache, an invalidated
     * one is reported and destroyed.
     */
    public boolean showRewardedVideo(String placementId) {

        RewardedVideoAd rewardedVideoAd = (RewardedVideoAd)cachedAds.popAd(placementId);

        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Rewarded Video that is not ready!");
            if (rewardedVideoAd != null) {
                cachedAds.storeAd(placementId, rewardedVideoAd);
            }
            return false;
        }

        if (rewardedVideoAd.isAdInvalidated()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Rewarded Video that has been invalidated!");
            onRewardedVideoFailedToShow("Trying to show a Facebook Rewarded Video that has been invalidated!", placementId, NETWORK);
            rewardedVideoAd.destroy();
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.show();
            }
        });

        return true;
    }

    /**
     * Implemented natively; success passes the bid price with true, and failure passes 0 with
     * false.
     */
    protected static native void onBidRequestedInterstitials(double price, boolean success);
    protected static native void onBidRequestedRewardedVideos(double price, boolean success);
}
