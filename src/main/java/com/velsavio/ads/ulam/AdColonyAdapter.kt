/*
 * Connects the AdColony SDK to the GenericAdapter contract for interstitial and rewarded video
 * ads. initializeSDK queues SDK configuration with a shared helper. The load methods request ads
 * by placement id, and a listener stores each filled ad in an AdCache keyed by zone id. The
 * listener also forwards SDK events to the GenericAdapter callbacks, tagged with the network name.
 * The show methods take the cached ad for the placement with popAd, and the close and expiry
 * callbacks destroy the SDK ad object. Privacy and user-id settings live in one AdColonyAppOptions
 * object in the companion, which is pushed to the SDK again after each change.
 */
package com.velsavio.ads.ulam

import android.util.Log

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.velsavio.ads.AdCache
import com.velsavio.ads.NetworkInitialisationHelper
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterUtils
import com.velsavio.framework.Velsavio

import java.util.NoSuchElementException

class AdColonyAdapter : GenericAdapter() {

    companion object {
        private const val LOG_TAG = "MCAds - AdColony"
        private const val NETWORK = "adcolony"
        private const val INTERSTITIAL_EXPIRED = "Can't show AdColony Interstitial because it expired"
        private const val REWARDED_VIDEO_EXPIRED = "Can't show AdColony Rewarded Video because it expired"
        private const val INTERSTITIAL_NO_FILL_ERROR = "AdColony Interstitial no fill"
        private const val REWARDED_VIDEO_NO_FILL_ERROR = "AdColony Rewarded Video no fill"
        private const val INTERSTITIAL_NOT_LOADED_ERROR = "Can't show AdColony Interstitial because it's not yet loaded"
        private const val REWARDED_VIDEO_NOT_LOADED_ERROR = "Can't show AdColony Rewarded Video because it's not yet loaded"

        /**
         * Because this object lives in the companion, all adapter instances share it. Each setter
         * changes it and pushes the whole object, so earlier GDPR, CCPA and user-id settings are
         * sent again with later pushes.
         */
        private val appOptions: AdColonyAppOptions = AdColonyAppOptions()

        /**
         * Starts empty and supplies the user-id half of the combined id that showRewardedVideo
         * sets.
         */
        private var customUserId = ""

        @JvmStatic
        fun setGDPRDataProtectionPolicy(consent: Boolean) {
            appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
            // The framework is marked as required on every call, and the consent string is "1"
            // when consent is given and "0" otherwise.
            appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, if (consent) "1" else "0")
            AdColony.setAppOptions(appOptions)
        }

        @JvmStatic
        fun setCCPADataProtectionPolicy(consent: Boolean) {
            appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true)
            appOptions.setPrivacyConsentString(AdColonyAppOptions.CCPA, if (consent) "1" else "0")
            AdColony.setAppOptions(appOptions)
        }

        @JvmStatic
        fun setUserId(userId: String) {
            this.customUserId = userId
        }

        fun getCustomUserId(): String {
            return customUserId
        }
    }

    /**
     * Both formats share this one cache keyed by zone id, so a show call finds an ad only by its
     * placement id, whatever format loaded it.
     */
    private val cachedAds: AdCache<AdColonyInterstitial> = AdCache()

    private enum class AdColonyAdFormat {
        INTERSTITIAL,
        REWARDED_INTERSTITIAL
    }

    /**
     * One listener class serves both formats, and adFormat picks which GenericAdapter callbacks
     * fire. It also implements the reward listener, so the rewarded instance can be registered
     * with the SDK.
     */
    private inner class AdColonyAdapterAdListener(private val adFormat: AdColonyAdFormat) : AdColonyInterstitialListener(), AdColonyRewardListener {
        override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> {
                    cachedAds.storeAd(adColonyInterstitial.zoneID, adColonyInterstitial)
                    onInterstitialLoaded(adColonyInterstitial.zoneID, NETWORK)
                }
                AdColonyAdFormat.REWARDED_INTERSTITIAL -> {
                    cachedAds.storeAd(adColonyInterstitial.zoneID, adColonyInterstitial)
                    onRewardedVideoLoaded(adColonyInterstitial.zoneID, NETWORK)
                }
            }
        }

        override fun onRequestNotFilled(zone: AdColonyZone) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> onInterstitialFailedToLoad(INTERSTITIAL_NO_FILL_ERROR, zone.zoneID, NETWORK)
                AdColonyAdFormat.REWARDED_INTERSTITIAL -> onRewardedVideoFailedToLoad(REWARDED_VIDEO_NO_FILL_ERROR, zone.zoneID, NETWORK)
            }
        }

        override fun onOpened(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> onInterstitialShown(adColonyInterstitial.zoneID, NETWORK)
                AdColonyAdFormat.REWARDED_INTERSTITIAL -> onRewardedVideoShown(adColonyInterstitial.zoneID, NETWORK)
            }
        }

        override fun onClosed(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> onInterstitialDismissed(adColonyInterstitial.zoneID, NETWORK)
                AdColonyAdFormat.REWARDED_INTERSTITIAL -> onRewardedVideoDismissed(adColonyInterstitial.zoneID, NETWORK)
            }

            // The ad was taken from the cache by popAd when it was shown, so after dismissal only
            // the SDK object is left to destroy.
            adColonyInterstitial.destroy()
        }

        override fun onClicked(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> onInterstitialClicked(adColonyInterstitial.zoneID, NETWORK)
                AdColonyAdFormat.REWARDED_INTERSTITIAL -> onRewardedVideoClicked(adColonyInterstitial.zoneID, NETWORK)
            }
        }

        override fun onReward(reward: AdColonyReward) {
            // Rewards carry no format, so they are always reported as rewarded-video rewards,
            // whichever listener instance receives them.
            onRewardedVideoRewarded(reward.zoneID, reward.rewardName, reward.rewardAmount, NETWORK)
        }

        override fun onExpiring(ad: AdColonyInterstitial) {
            // The expiring ad is removed from the cache first, so it is not left there for a later
            // show on the same zone.
            cachedAds.removeAd(ad.zoneID, ad)

            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> onInterstitialExpired(ad.zoneID, NETWORK)
                AdColonyAdFormat.REWARDED_INTERSTITIAL -> onRewardedVideoExpired(ad.zoneID, NETWORK)
            }

            ad.destroy()
        }
    }

    private var interstitialListener: AdColonyAdapterAdListener = AdColonyAdapterAdListener(AdColonyAdFormat.INTERSTITIAL)
    private var rewardedVideoListener: AdColonyAdapterAdListener = AdColonyAdapterAdListener(AdColonyAdFormat.REWARDED_INTERSTITIAL)

    fun setServerSideCustomParameters(userId: String, customParameters: String) {
        // User id and custom data are sent together, joined by a separator
        appOptions.setUserID("${userId}___SEP___$customParameters")
        AdColony.setAppOptions(appOptions)
    }

    @Synchronized
    override fun initializeSDK(initParameters: AdapterInitialisationParametersCompanion): Boolean {
        // Configuration runs in a queued block, so this method returns true before the SDK is
        // configured. Success is reported later through onNetworkSDKInitialised, which always
        // passes true along with the elapsed seconds.
        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock {
            val started = System.currentTimeMillis()

            // The spread operator passes the zone id array as varargs.
            AdColony.configure(Velsavio.getActivity(), appOptions, initParameters.appKey, *initParameters.zoneIds)
            onNetworkSDKInitialised(NETWORK, true, AdapterUtils.timeIntervalInSeconds(started))
        }

        return true
    }

    override fun loadInterstitial(loadParameters: AdapterLoadParametersCompanion): Int {
        AdColony.requestInterstitial(loadParameters.placementId, interstitialListener)
        return AdapterUtils.AdLoadState.Requested.value
    }

    override fun loadRewardedVideo(loadParameters: AdapterLoadParametersCompanion): Int {
        // The SDK holds one reward listener, and this one is installed only if none is set, so an
        // existing listener is never replaced.
        if (AdColony.getRewardListener() == null) {
            AdColony.setRewardListener(rewardedVideoListener)
        }

        AdColony.requestInterstitial(loadParameters.placementId, rewardedVideoListener)
        return AdapterUtils.AdLoadState.Requested.value
    }

    override fun showInterstitial(showParameters: AdapterShowParametersCompanion): Boolean {
        // A null result means nothing was cached for this placement, either because no load filled
        // or because the ad has already been taken or expired.
        val interstitial = cachedAds.popAd(showParameters.placementId)

        if (interstitial == null) {
            Log.e(LOG_TAG, INTERSTITIAL_NOT_LOADED_ERROR)
            return false
        }

        // An expired ad is not shown, and the caller gets false.
        if (interstitial.isExpired) {
            Log.w(LOG_TAG, INTERSTITIAL_EXPIRED)
            return false
        }

        interstitial.show()
        return true
    }

    override fun showRewardedVideo(showParameters: AdapterShowParametersCompanion): Boolean {
        val interstitial = cachedAds.popAd(showParameters.placementId)

        if (interstitial == null) {
            Log.e(LOG_TAG, REWARDED_VIDEO_NOT_LOADED_ERROR)
            return false
        }

        if (interstitial.isExpired) {
            Log.w(LOG_TAG, REWARDED_VIDEO_EXPIRED)
            return false
        }

        var customData: String
        try {
            // Takes the first value in the map's iteration order; for example, a map holding only
            // "abc" gives "abc". An empty map throws NoSuchElementException, and customData falls
            // back to an empty string.
            customData = showParameters.customParameters.values.iterator().next()
        } catch (e: NoSuchElementException) {
            customData = ""
            Log.e(LOG_TAG, "Failed to get customData string from CustomParameters map")
        }
        // Sets the combined id just before showing. For example, user id "u1" and custom data
        // "abc" become "u1___SEP___abc".
        setServerSideCustomParameters(getCustomUserId(), customData)

        interstitial.show()
        return true
    }
}
