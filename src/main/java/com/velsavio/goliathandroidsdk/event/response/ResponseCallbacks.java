/*
 * Holds the success and error callbacks, plus an optional timeout, for one pending response. The
 * caller tracks its outcome through the mutable job and the completed/cancelled flags, none of
 * which this class sets. hasCallbackWithTimeout reports whether a timeout should be armed.
 */
package com.velsavio.goliathandroidsdk.event.response;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.Job;

public final class ResponseCallbacks {
    public final Function1<GoliathResponse, Unit> onResponse;
    public final Function2<String, Integer, Unit> onError;
    public final Long timeout;
    /**
     * Left null here; it is assigned by whoever starts the timeout coroutine.
     */
    public Job timeoutJob;

    public boolean completed = false;
    public boolean cancelled = false;

    public ResponseCallbacks(
            Function1<? super GoliathResponse, Unit> onResponse,
            Function2<? super String, ? super Integer, Unit> onError,
            Long timeout
    ) {
        // Unchecked casts that drop the wildcard bounds so the fields hold exact function types.
        // No runtime check happens here.
        this.onResponse = (Function1<GoliathResponse, Unit>) onResponse;
        this.onError = (Function2<String, Integer, Unit>) onError;
        this.timeout = timeout;
    }

    // Each set bit in defaultsMask replaces the matching argument with null.
    public ResponseCallbacks(
            Function1<? super GoliathResponse, Unit> onResponse,
            Function2<? super String, ? super Integer, Unit> onError,
            Long timeout,
            int defaultsMask
    ) {
        // Example: a mask of 5 (bits 1 and 4) nulls onResponse and timeout and keeps onError.
        this((defaultsMask & 1) != 0 ? null : onResponse,
                (defaultsMask & 2) != 0 ? null : onError,
                (defaultsMask & 4) != 0 ? null : timeout);
    }

    public boolean hasCallbackWithTimeout() {
        // A null or zero timeout, or having both callbacks null, gives false. For example, a
        // timeout of 3000 with only onError set gives true.
        return (timeout != null && timeout >= 1 && (onResponse != null || onError != null));
    }
}
