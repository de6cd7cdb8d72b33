/*
 * Starts the MoPub SDK with the given ad unit and, once that finishes, applies a stored GDPR
 * consent choice to MoPub's personal info manager. The constructor hands the instance to
 * AdMobWrapper. initialize saves the consent flags in fields because the completion listener runs
 * later and reads them from there. If the ad unit is empty, or MoPub is already initialized,
 * initialization is skipped and no consent choice is applied.
 */
package com.velsavio.ads.admob.extras;

import android.util.Log;

import com.velsavio.ads.admob.AdMobWrapper;
import com.velsavio.framework.Velsavio;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;

public class AdMobInitializerMoPub implements IAdMobInitializationExtra
{
    private static final String TAG = "AdMobInitializerMoPub";

    /**
     * Written only when initialization is actually started; read by the listener built in
     * initSdkListener.
     */
    private boolean shouldSetGDPRAfterInit = false;
    private boolean userConsent = false;
    private String mopubAdUnit;

    public AdMobInitializerMoPub(final String mopubAdUnit)
    {
        this.mopubAdUnit = mopubAdUnit;

        AdMobWrapper.addInitializationExtra(this);
    }

    @Override
    public void initialize(final boolean shouldSetGDPR, final boolean userConsent)
    {
        // An empty ad unit skips initialization, so no consent is ever pushed to MoPub from this
        // path.
        if(mopubAdUnit.isEmpty()) {
            Log.w(TAG, "Could not initialize the MoPub SDK for GDPR sync because the Ad Unit provided is empty");
        } else if (!MoPub.isSdkInitialized())
        {
            // Saved before initializeSdk is called, so the listener that runs when initialization
            // finishes reads these values.
            this.shouldSetGDPRAfterInit = shouldSetGDPR;
            this.userConsent = userConsent;

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubAdUnit).build();
            MoPub.initializeSdk(Velsavio.getActivity(), sdkConfiguration, initSdkListener());
        }
        else
        {
            Log.w(TAG, "MoPub SDK is already initialized, skipping initialization from AdMob Mediation");
        }
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // When shouldSetGDPR was false, MoPub's consent state is left untouched.
                if(shouldSetGDPRAfterInit)
                {
                    PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                    if(userConsent)
                    {
                        personalInfoManager.grantConsent();
                    }
                    else
                    {
                        personalInfoManager.revokeConsent();
                    }
                }
            }
        };
    }
}
