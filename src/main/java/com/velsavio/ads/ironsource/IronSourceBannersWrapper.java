/*
 * Wraps one IronSource banner for a native host: each public call queues its view work onto the
 * Android UI context through Velsavio, and results go back to native code through the JNI
 * callbacks. init creates the listener. load replaces any existing banner with a new one bound to
 * that listener and starts loading it. show sizes the banner, puts it in a shared RelativeLayout
 * from BannerUtils and attaches that layout to the activity. hideBanner detaches only the banner
 * and sets isHidden, so the next show reattaches it without adding the layout again, while
 * removeBanner destroys the banner and clears the state.
 */
package com.velsavio.ads.ironsource;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.velsavio.ads.BannerUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class IronSourceBannersWrapper {

    private static final String TAG             = IronSourceBannersWrapper.class.getSimpleName();
    private static final String UNKNOWN_NETWORK = "UNKNOWN";

    private static final String SHOW_ERROR            = "Failed to show banner because it was not created.";
    private static final String LOAD_ERROR            = "Failed to load banner because it was not created.";
    private static final String LOAD_FAIL_ERROR       = "Failed to load banner. Error report not available because there was no banner created.";
    private static final String CLICK_ERROR           = "Failed to report click because there was no banner created.";
    private static final String REMOVE_ERROR          = "No banner to remove for the given ad unit ID.";

    /**
     * Holds at most one banner, because load destroys the previous one. Its placement name is set
     * to the ad unit ID, and that name is what hide, remove and the listener callbacks use to
     * identify it.
     */
    private IronSourceBannerLayout    bannerAd = null;
    /**
     * Container returned by BannerUtils.prepLayout and reused across show calls; it stays attached
     * to the activity while the banner is only hidden.
     */
    private RelativeLayout            s_Layout = null;
    /**
     * Scale read from a freshly created banner and restored at the start of each show, so scale
     * factors do not compound across calls.
     */
    private float                     originalScaleX;
    private float                     originalScaleY;
    /**
     * True after hideBanner detached the banner while its layout stayed attached. show uses it to
     * skip re-adding the layout, and load and removeBanner clear it.
     */
    private boolean                   isHidden = false;

    private IronSourceBannersWrapperListener s_ironSourceListener = null;

    public IronSourceBannersWrapper() {
    }

    /**
     * The listener is created inside the queued runnable, and load hands the banner whatever
     * s_ironSourceListener holds when load's own runnable runs. So init must come first, or the
     * banner gets a null listener. Once the field is set, repeat calls queue nothing.
     */
    public boolean init() {
        if (s_ironSourceListener == null) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi,
                new Runnable() {
                    public void run() {
                        s_ironSourceListener = new IronSourceBannersWrapperListener();
                    }
                });
        }
        return true;
    }

    /**
     * Each callback checks the current bannerAd, so events that arrive after removeBanner only
     * log. The ad unit reported is the banner's placement name.
     */
    private class IronSourceBannersWrapperListener implements LevelPlayBannerListener {
        
        @Override
        public void onAdLoaded(AdInfo adInfo) {
            if (bannerAd == null) {
                Log.d(TAG, LOAD_ERROR);
                return;
            }

            onBannerLoaded(bannerAd.getPlacementName(), adInfo.getAdNetwork());
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            if (bannerAd == null) {
                Log.d(TAG, LOAD_FAIL_ERROR);
                return;
            }

            // A load failure gives no AdInfo, so the network is reported as UNKNOWN and the error
            // text comes from the error's toString.
            onBannerLoadFailed(bannerAd.getPlacementName(), UNKNOWN_NETWORK, ironSourceError.toString());
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            if (bannerAd == null) {
                Log.d(TAG, CLICK_ERROR);
                return;
            }

            onBannerClicked(bannerAd.getPlacementName(), adInfo.getAdNetwork());
        }

        @Override
        public void onAdLeftApplication(AdInfo adInfo) {
            // do nothing
        }

        @Override
        public void onAdScreenPresented(AdInfo adInfo) {
            // do nothing
        }

        @Override
        public void onAdScreenDismissed(AdInfo adInfo) {
            // do nothing
        }
    }

    public void load(final String adUnitID) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // An older banner is detached from its view, its layout is detached from the
                // activity, and then it is destroyed, so only one banner exists at a time.
                if (bannerAd != null) {
                    final ViewGroup parent = (ViewGroup) bannerAd.getParent();
                    if (parent != null) {
                        parent.removeView(bannerAd);
                    }

                    safeRemoveLayoutFromActivity();

                    IronSource.destroyBanner(bannerAd);
                }
                
                bannerAd = IronSource.createBanner(Velsavio.getActivity(), ISBannerSize.BANNER);
                bannerAd.setLevelPlayBannerListener(s_ironSourceListener);
                bannerAd.setPlacementName(adUnitID);
                
                // Save the original scale so later scaling starts from it
                originalScaleX = bannerAd.getScaleX();
                originalScaleY = bannerAd.getScaleY();
                
                // The layout was just removed from the activity, so a leftover hidden flag would
                // make the next show skip reattaching it.
                if(isHidden)
                    isHidden = false;

                IronSource.loadBanner(bannerAd, adUnitID);
            }
        });
    }

    public void show(final int adPosition, final float width, final float height) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                if (bannerAd == null) {
                    Log.d(TAG, SHOW_ERROR);
                    return;
                }

                // Reset the scale before applying the requested size
                bannerAd.setScaleX(originalScaleX);
                bannerAd.setScaleY(originalScaleY);

                // The banner's size in dp is converted to pixels by screen density; for example, a
                // 320x50 banner at density 2.0 gets 640x100 layout params.
                final int ironSourceBannerHeight = bannerAd.getSize().getHeight();
                final int ironSourceBannerWidth  = bannerAd.getSize().getWidth();
                final float screenDensity        = BannerUtils.getScreenDensity();
                bannerAd.setLayoutParams(new RelativeLayout.LayoutParams((int)(ironSourceBannerWidth * screenDensity), (int)(ironSourceBannerHeight * screenDensity)));

                // Scale the banner to fit requested values
                if(width != 0 && height != 0) {
                    // Get scaleX and scaleY values
                    float scaleX = width  / (ironSourceBannerWidth  * screenDensity);
                    // Continuing the example, a requested 960x100 gives scaleX 1.5 and scaleY 1.0.
                    // The smaller value, 1.0, keeps the aspect ratio and fits both bounds. A zero
                    // width or height skips scaling and leaves the original scale.
                    float scaleY = height / (ironSourceBannerHeight * screenDensity);
                    // Scale the smallest result to fit both
                    float minScale = Math.min(scaleX, scaleY);
                    // Assign values
                    bannerAd.setScaleX(minScale);
                    bannerAd.setScaleY(minScale);
                }
                
                // prepLayout is given the previous layout, and its result replaces it; adPosition
                // is used only there.
                s_Layout = BannerUtils.prepLayout(adPosition, s_Layout);

                // A banner that already sits in a visible layout is pulled out first, since
                // ViewGroup.addView throws if the child still has a parent.
                if (s_Layout.indexOfChild(bannerAd) != -1 && s_Layout.getVisibility() == View.VISIBLE) {
                    final ViewGroup parent = (ViewGroup) bannerAd.getParent();
                    if(parent != null) {
                        // Removed at once, on this UI pass, so the addView below finds no parent.
                        parent.removeView(bannerAd);
                    }
                }

                s_Layout.addView(bannerAd);
                // After hideBanner the layout never left the activity, so only the banner goes
                // back in. Otherwise the layout is detached if it has a parent and then added to
                // the activity, filling the screen.
                if(isHidden) {
                    isHidden = false;
                }
                else {
                    try {
                        if (s_Layout.getParent() != null) {
                            safeRemoveLayoutFromActivity();
                        }
                        Velsavio.getActivity().addContentView(s_Layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Tried to add a banner to view, but s_Layout already has a parent");
                    }
                }
                s_Layout.setVisibility(View.VISIBLE);
            }
        });
        // Runs on the calling thread right after queuing, without waiting for the queued work. It
        // reports the banner held at that moment, and nothing is reported when no banner exists.
        if (bannerAd != null) {
            onBannerShown(bannerAd.getPlacementName(), UNKNOWN_NETWORK);
        }
    }

    /**
     * The checks run on the calling thread. It returns false for a different ad unit or for a
     * banner that is in no view. Otherwise it marks the banner hidden and queues its removal,
     * keeping the banner so show can restore it.
     */
    public boolean hideBanner(final String adUnitId) {
        if (bannerAd == null || !bannerAd.getPlacementName().equals(adUnitId)) {
            return false;
        }
        
        final ViewGroup parent = (ViewGroup) bannerAd.getParent();
        if (parent == null) {
            return false;
        }
        
        isHidden = true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                parent.removeView(bannerAd);
            }
        });
        
        return true;
    }

    public boolean removeBanner(final String adUnitId) {
        if (bannerAd == null || !bannerAd.getPlacementName().equals(adUnitId)) {
            Log.d(TAG, REMOVE_ERROR);
            return false;
        }

        // Dismissal is reported before destroy, while the placement name can still be read from
        // the banner.
        onBannerDismissed(bannerAd.getPlacementName(), UNKNOWN_NETWORK);

        final ViewGroup parent = (ViewGroup) bannerAd.getParent();
        // The queued removal keeps its own reference, since the field is cleared below.
        final IronSourceBannerLayout banner = bannerAd;
        if (parent != null) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    parent.removeView(banner);
                }
            });
        }

        // Destroying the banner and clearing the fields happen on the calling thread and do not
        // wait for the queued view removal.
        IronSource.destroyBanner(bannerAd);
        bannerAd = null;
        isHidden = false;

        return true;
    }

    // JNI call
    native private void onBannerLoaded(final String adUnitId, final String adNetwork);

    // JNI call
    native private void onBannerLoadFailed(final String adUnitId, final String adNetwork, final String errorMessage);

    // JNI call
    native private void onBannerShown(final String adUnitId, final String adNetwork);

    // JNI call
    native private void onBannerDismissed(final String adUnitId, final String adNetwork);

    // JNI Call
    native private void onBannerClicked(final String adUnitId, final String adNetwork);
    
    /**
     * Detaches the shared layout from whatever holds it; a null layout, or one with no parent, is
     * left as it is.
     */
    private void safeRemoveLayoutFromActivity() {
        if (s_Layout != null) {
            final ViewGroup parent = (ViewGroup) s_Layout.getParent();
            if (parent != null) {
                parent.removeView(s_Layout);
            }
        }
    }
}
