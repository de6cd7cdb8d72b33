package com.velsavio.nucleus;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavio.framework.Velsavio;

/** The game's activity: loads the native game library, shows the main container and starts the modules. */
public class NucleusActivity extends AppCompatActivity {
    /** Set by subclasses before super.onCreate: the native library of the game. */
    protected String mNATIVE_LIBRARY_NAME;
    protected RelativeLayout mMainContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Velsavio.setActivity(this);
        System.loadLibrary(mNATIVE_LIBRARY_NAME);

        mMainContainer = new RelativeLayout(this);
        setContentView(mMainContainer);
        onShowDefaultView(mMainContainer);
        loadExternalModules();
    }

    /** Shows what the player sees while the game starts. */
    public void onShowDefaultView(RelativeLayout theMainContainer) {
    }

    /** Starts the modules that the game uses beside the engine. */
    protected void loadExternalModules() {
    }
}
