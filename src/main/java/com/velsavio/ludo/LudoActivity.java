/*
 * Activity that starts the app's external modules in a fixed order, passes the build's native
 * library name to the base activity, and draws the splash screen as the default view.
 */
package com.velsavio.ludo;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velsavio.bunch.Bunch;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.nucleus.BunchKeysReader;
import com.velsavio.nucleus.NucleusActivity;

public class LudoActivity extends NucleusActivity {

    @Override
    protected void loadExternalModules()
    {
        super.loadExternalModules();

        // The key reader must be initialised first, because Bunch.initialize reads its API key and
        // game id on the next line.
        BunchKeysReader.init(this);
        Bunch.initialize(this, BunchKeysReader.APIKey(), BunchKeysReader.gameId());
    }

    public void onCreate(Bundle savedInstanceState)
    {

        // Set before super.onCreate, so any use during the base class's onCreate sees this build's
        // library name.
        mNATIVE_LIBRARY_NAME = BuildConfig.NATIVE_LIBRARY_NAME;

        super.onCreate(savedInstanceState);

    }

    public void onShowDefaultView(RelativeLayout theMainContainer) {
        try {
            Splashscreen.setup(this, theMainContainer);
        }catch (Exception e) {
            cocojava.displayLowStorageMessage();
        }

    }

}
