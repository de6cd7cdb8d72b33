/*
 * Shows the low-storage message as a dialog over the current activity, on the Android UI thread.
 */
package com.velsavio.nativeJNI;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;

/** Calls the game makes into Android. */
public final class cocojava {
    private cocojava() {
    }

    /** Shows the player the low-storage message over the current activity. */
    public static void displayLowStorageMessage() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, () -> {
            Activity activity = Velsavio.getActivity();
            // The activity is held weakly and may be gone when the event runs; then nothing is
            // shown.
            if (activity == null) {
                return;
            }
            // Looked up by resource name in the app's own package.
            int message = activity.getResources().getIdentifier("low_storage_message", "string", activity.getPackageName());
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }
}
