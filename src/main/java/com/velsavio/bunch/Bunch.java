/*
 * Static bridge between native code and a party and overlay helper. Requests such as join, link,
 * leave, subscribe and setting the overlay state are queued on the AndroidUi context and forwarded
 * to one BunchHelper. The on… callbacks are queued on the Main context and handed to native
 * methods. initialize must succeed before any forwarding call, since every one of them
 * dereferences the shared helper; getOverlayState is the one request that runs directly on the
 * caller's thread.
 */
package com.velsavio.bunch;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class Bunch {
    public static enum BunchOverlayState
    {
        EXPANDED,
        MINIMIZED,
        HIDDEN,
        NOT_VISIBLE,
        UNKNOWN
    };

    public static enum BunchLeaveResult
    {
        SUCCESS,
        NOT_IN_PARTY_ERROR,
    };

    public static enum BunchLinkResult
    {
        SUCCESS,
        NOT_IN_PARTY_ERROR,
        SAME_PARTY_ERROR,
        EXTERNAL_ERROR,
    };

    public static enum BunchJoinResult
    {
        SUCCESS,
        CANCELLED,
        ALREADY_IN_PARTY_ERROR,
        EXTERNAL_ERROR,
        UNEXPECTED_ERROR
    };

    /**
     * Shared by every forwarding method and null until initialize receives a non-empty key and
     * game id, so any call made earlier fails with a NullPointerException. A second successful
     * initialize replaces the helper.
     */
    private static BunchHelper _bunch;

    public static void initialize(AppCompatActivity activity, String apiKey, String gameId) {
        // The null tests come first so isEmpty is never called on null. On failure nothing is
        // assigned, so an earlier helper, if there is one, stays in place.
        if(apiKey == null || gameId == null || apiKey.isEmpty() || gameId.isEmpty())
        {
            Log.e("MCBunch", "Failed To initialize MCBunch! Please provide a valid APIKey and gameId");
            return;
        }
        _bunch = new BunchHelper();
        _bunch.init(activity, apiKey, gameId);
    }

    public static BunchOverlayState getOverlayState()
    {
        // Not queued, unlike the setter, so a state change still waiting in the AndroidUi queue is
        // not reflected yet.
        return _bunch.getOverlayState();
    }

    public static void setOverlayState(BunchOverlayState bunchOverlayState) {
        // The argument is captured by the runnable, and the helper is called only when the queue
        // runs it. The method therefore returns before the overlay state has changed.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _bunch.setOverlayState(bunchOverlayState);
            }
        });
    }

    public static void subscribeToParty(String gameSessionId)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _bunch.subscribeToParty(gameSessionId);
            }
        });
    }

    public static void unsubscribeFromParty()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _bunch.unsubscribeFromParty();
            }
        });
    }

    /**
     * Both arguments are forwarded unchanged. The outcome comes back later through
     * onBunchPartyJoined, not as a return value.
     */
    public static void join(String gameSessionId, String username)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _bunch.join(gameSessionId, username);
            }
        });
    }

    /**
     * Declared native, so its body is bound through JNI outside Java. onInitialized reaches it
     * only by queuing on the Main context.
     */
    private native static void didInitialize();

    public static void onInitialized()
    {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                Bunch.didInitialize();
            }
        });
    }

    public static void link(String gameSessionId)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _bunch.link(gameSessionId);
            }
        });
    }

    public static void leave()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _bunch.leave();
            }
        });
    }

    private native static void playerDidJoinBunchParty(BunchJoinResult result);
    /**
     * Each on… callback follows the same pattern: capture the value, queue it on Main, then pass
     * it to the matching native method.
     */
    public static void onBunchPartyJoined(final BunchJoinResult result) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                Bunch.playerDidJoinBunchParty(result);
            }
        });
    }

    private native static void playerDidLinkBunchParty(BunchLinkResult result);
    public static void onBunchPartyLinked(final BunchLinkResult result) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                Bunch.playerDidLinkBunchParty(result);
            }
        });
    }

    private native static void playerDidLeaveBunchParty(BunchLeaveResult result);
    public static void onBunchPartyLeft(final BunchLeaveResult result) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                Bunch.playerDidLeaveBunchParty(result);
            }
        });
    }

    private native static void anotherPlayerDidJoinBunchParty(String playerName);
    /**
     * The player name is passed through as given, with no null or empty check.
     */
    public static void onBunchPartyAnotherPlayerJoined(final String playerName)
    {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                Bunch.anotherPlayerDidJoinBunchParty(playerName);
            }
        });
    }

    private native static void overlayStateDidChange(BunchOverlayState state);
    public static void onBunchOverlayStateChanged(final BunchOverlayState state)
    {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                Bunch.overlayStateDidChange(state);
            }
        });
    }
}
