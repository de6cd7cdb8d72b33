package com.velsavio.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** Joins the game's threads and its current activity. */
public final class Velsavio {
    private static WeakReference<Activity> _activity = new WeakReference<>(null);
    private static Handler _uiHandler;
    private static Handler _mainHandler;

    private Velsavio() {
    }

    public static void setActivity(Activity activity) {
        _activity = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        return _activity.get();
    }

    /** Runs the runnable later on the context's thread; events queued to one context run in order. */
    public static synchronized void queueEvent(ThreadingContext context, Runnable runnable) {
        if (context == ThreadingContext.AndroidUi) {
            if (_uiHandler == null) {
                _uiHandler = new Handler(Looper.getMainLooper());
            }
            _uiHandler.post(runnable);
        } else {
            _mainHandler().post(runnable);
        }
    }

    /** The looper of the game's main-loop thread. */
    public static Looper mainLoopLooper() {
        return _mainHandler().getLooper();
    }

    private static synchronized Handler _mainHandler() {
        if (_mainHandler == null) {
            HandlerThread thread = new HandlerThread("VelsavioMain");
            thread.start();
            _mainHandler = new Handler(thread.getLooper());
        }
        return _mainHandler;
    }
}
