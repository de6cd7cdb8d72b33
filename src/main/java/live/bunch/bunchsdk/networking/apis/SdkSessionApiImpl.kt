/*
 * Keeps a single WebSocket stream of session updates and sends requests over it. openStream
 * throttles and counts connection attempts with an exponential backoff, then opens the socket
 * through WebSocketProvider, using an authenticated request when SessionManager holds a game
 * token. The party-reservation and upgrade methods need a live socket: each serializes a request,
 * sends it as a frame and parks its callback by request id until a message with a matching
 * acknowledge arrives. Every parsed message goes to the stream listeners. A failure, a close of
 * the current socket or closeStream runs cleanupWebSocket, which fails pending callbacks and
 * reports a close source.
 */
package live.bunch.bunchsdk.networking.apis

import com.squareup.moshi.Moshi
import java.net.URL
import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import live.bunch.bunchsdk.internal.Logger
import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.networking.models.PartyReservationUpdatesStartRequest
import live.bunch.bunchsdk.networking.models.PartyReservationUpdatesStopRequest
import live.bunch.bunchsdk.networking.models.RequestId
import live.bunch.bunchsdk.networking.models.StreamSessionUpdatesAcknowledge
import live.bunch.bunchsdk.networking.models.StreamSessionUpdatesRequest
import live.bunch.bunchsdk.networking.models.StreamSessionUpdatesRequestJsonAdapter
import live.bunch.bunchsdk.networking.models.StreamSessionUpdatesResponse
import live.bunch.bunchsdk.networking.models.StreamSessionUpdatesResponseJsonAdapter
import live.bunch.bunchsdk.networking.models.UpgradeAuthenticationRequest
import live.bunch.bunchsdk.networking.models.openAuthenticatedSessionStreamRequest
import live.bunch.bunchsdk.networking.models.openSessionStreamRequest
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.tools.BackoffStrategy
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.notNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

internal class SdkSessionApiImpl(
    okHttpClient: OkHttpClient,
    private val moshi: Moshi,
    private val sessionManager: SessionManager,
    private val baseUrl: URL,
    private val webSocketProvider: WebSocketProvider,
    private val gameKey: GameKey,
    private val apiKey: String,
    logger: Logger,
) : BaseApiImpl(okHttpClient, logger), SdkSessionApi {

    companion object {
        private const val TAG = "SdkSessionApi"
    }

    /**
     * Set only after send() accepts a frame, so it holds the last frame the socket took, not the
     * last one attempted.
     */
    internal var lastRequestMade: StreamSessionUpdatesRequest? = null
    /**
     * Non-null from the moment newWebSocket returns, before onOpen fires; null means no stream,
     * and the request methods check it first.
     */
    private var webSocket: WebSocket? = null

    /**
     * Both subjects start at null; the add methods go through notNull so callers register
     * listeners of the non-null type.
     */
    private val subject = ListenerSubject<StreamSessionUpdatesResponse?>(null)
    private val closedSubject = ListenerSubject<SdkSessionApi.CloseSource?>(null)

    /**
     * Parameters in milliseconds: a 1000 ms first wait doubling per attempt, jitter 0.5, waits
     * capped at 15 000 ms, and at most 20 attempts before nextDelay throws.
     */
    private val backoffStrategy = BackoffStrategy.Exponential(
        initial = 1000,
        multiplier = 2.0,
        jitter = 0.5,
        maximumWaitTime = 15_000,
        maxAttempts = 20)
    /**
     * Starts at the current time, so the first openStream is never throttled.
     */
    private var nextAvailConnTime: Long = System.currentTimeMillis()
    private var resetRetryTimer = Timer()

    /**
     * Concurrent because callbacks are added on the caller's thread and removed on the socket
     * listener's thread.
     */
    private val requestCallbacks: MutableMap<RequestId, (Result<Unit>) -> Unit> = ConcurrentHashMap()
    private val streamSessionUpdatedRequestJsonAdapter =
        StreamSessionUpdatesRequestJsonAdapter(moshi)

    override fun addStreamSessionListener(listener: (StreamSessionUpdatesResponse) -> Unit): ListenerHandle =
        (subject::addListener).notNull().invoke(listener)

    override fun addStreamClosedListener(listener: (SdkSessionApi.CloseSource) -> Unit): ListenerHandle =
        (closedSubject::addListener).notNull().invoke(listener)

    private fun enqueueToSendFrame(
        request: StreamSessionUpdatesRequest,
        onCompleted: ResultCallback<Unit>,
    ) {
        val requestJson = toJson(request)

        // The callback is registered before send(), since the acknowledge may arrive on the
        // reader thread before send() returns. A refused frame removes it and fails at once.
        webSocket?.let {
            requestCallbacks[request.requestId] = onCompleted
            if (it.send(requestJson)) {
                lastRequestMade = request
            } else {
                requestCallbacks.remove(request.requestId)
                logger.logE(TAG, "tried to send to a closed socket!")
                onCompleted(
                    Result.failure(
                        Exception(
                            "Failed to send frame: $requestJson"
                        )
                    )
                )

                // Cleanup also fails every other request still waiting and emits ERROR to close
                // listeners.
                cleanupWebSocket(closeReason = SdkSessionApi.CloseSource.ERROR)
            }
        } ?: run {
            // With no socket the callback is never registered and fails at once.
            onCompleted(
                Result.failure(
                    IllegalStateException(
                        "WebSocket Not Open!"
                    )
                )
            )
        }
    }

    /**
     * The Boolean reports whether a game token was present at call time; an existing socket is
     * reused and reported the same way without reconnecting.
     */
    override fun openStream(onCompleted: ResultCallback<Boolean>) {
        val gameToken = sessionManager.bunchGameToken
        val authenticated = gameToken != null
        webSocket?.let {
            onCompleted(Result.success(authenticated))

            return@openStream
        }

        // Only reachable when no socket exists, e.g. after a failure; a retry before the backoff
        // delay has passed fails here without touching the backoff.
        if (nextAvailConnTime > System.currentTimeMillis()) {
            logger.logE(TAG, "Web socket connection Throttled!")
            onCompleted(
                Result.failure(
                    Exception(
                        "Websocket Connections Throttled"
                    )
                )
            )

            return
        }

        try {
            // Every attempt takes one backoff step, even one that later connects; with a 1000 ms
            // delay, another attempt within that second is rejected above.
            val nextDelay = backoffStrategy.nextDelay()
            nextAvailConnTime = System.currentTimeMillis() + nextDelay

            logger.logE(TAG, "Web socket connection attempt; nextDelay: $nextDelay")
        } catch (e: Throwable) {
            logger.logE(TAG, "Web socket connections Exhausted!")

            onCompleted(
                Result.failure(
                    IllegalAccessException(
                        "App Session Connection Attempts Exhausted"
                    )
                )
            )

            return
        }

        // Captures onCompleted and authenticated, so exactly that openStream call is answered by
        // onOpen or by an early onFailure.
        val listener: WebSocketListener = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                logger.logE(TAG, "string response: $text")

                // A message of another shape parses as null and is only logged below.
                val streamUpdateResponse: StreamSessionUpdatesResponse? =
                    runCatching { StreamSessionUpdatesResponseJsonAdapter(moshi).fromJson(text) }.getOrNull()

                // A message with an acknowledge id resolves the matching callback and is still
                // emitted to listeners; an id with no stored callback just makes remove return
                // null.
                streamUpdateResponse?.acknowledge?.requestId?.let {
                    val ack = streamUpdateResponse.acknowledge
                    // Every result other than RESULT_OK fails with the result's name as the
                    // message.
                    val response: Result<Unit> = when (ack.result) {
                        StreamSessionUpdatesAcknowledge.Result.RESULT_OK -> {
                            Result.success(Unit)
                        }

                        else -> Result.failure(Exception(ack.result.name))
                    }

                    requestCallbacks.remove(ack.requestId)?.invoke(response)

                    subject.emit(streamUpdateResponse)
                } ?: streamUpdateResponse?.let {
                    subject.emit(it)
                } ?: logger.logE(TAG, "null response, wtf? $text")
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                logger.logE(TAG, "byte response: " + bytes.string(Charset.defaultCharset()))
            }

            // Set once onOpen has reported success, so a later failure does not answer again.
            private var opened = false

            // Unlike onClosed and onClosing, this cleans up without checking that the socket is
            // the current one.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                logger.logE(TAG, "Web socket failure: ${t.message}")

                if (!opened) onCompleted(Result.failure(t))

                cleanupWebSocket(closeReason = SdkSessionApi.CloseSource.ERROR)
            }

            // Reports success only now, not when newWebSocket returns.
            override fun onOpen(webSocket: WebSocket, response: Response) {
                logger.logE(TAG, "web socket is open: $response")
                opened = true
                onCompleted(Result.success(authenticated))

                // Reset the backoff once the socket has stayed open for 5 seconds
                resetRetryTimer.schedule(
                    object : TimerTask() {
                        override fun run() {
                            // A socket that drops sooner has its timer cancelled by cleanup, so
                            // the backoff keeps growing across short-lived connections.
                            if (this@SdkSessionApiImpl.webSocket != null) {
                                backoffStrategy.reset()
                            }
                        }
                    },
                    5_000L
                )
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                logger.logE(TAG, "web socket is closed. code: $code, reason: $reason")

                // A socket that is no longer the current one, e.g. closed before a new open, is
                // left alone.
                if (this@SdkSessionApiImpl.webSocket === webSocket) cleanupWebSocket()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                logger.logE(TAG, "onClosing code: $code, reason: $reason")

                // The socket is dropped as soon as closing starts, so onClosed finds it gone.
                if (this@SdkSessionApiImpl.webSocket === webSocket) cleanupWebSocket()
            }
        }

        // The listener is built first and handed over with the request; the token read at the top
        // decides which request builder is used.
        webSocket = webSocketProvider.newWebSocket(
            gameToken?.let {
                openAuthenticatedSessionStreamRequest(
                    baseUrl,
                    gameKey,
                    apiKey,
                    gameToken
                )
            } ?: openSessionStreamRequest(
                baseUrl,
                gameKey,
                apiKey
            ),
            listener
        )
    }

    /**
     * Only drops the reference and never closes the socket itself; requests still waiting for an
     * acknowledge fail. The timer is replaced because a cancelled java.util.Timer rejects any
     * further schedule.
     */
    private fun cleanupWebSocket(closeReason: SdkSessionApi.CloseSource = SdkSessionApi.CloseSource.CLOSED) {
        webSocket = null
        requestCallbacks.keys.forEach { id ->
            requestCallbacks.remove(id)?.invoke(Result.failure(IllegalStateException("WebSocket closed")))
        }

        resetRetryTimer.cancel()
        resetRetryTimer = Timer()

        closedSubject.emit(closeReason)
    }

    /**
     * Code 1000 is the normal-closure status. The callback succeeds without waiting for the close
     * handshake, and the finally block clears the reference after the callback runs, so the later
     * onClosing finds a different or null socket and skips cleanup.
     */
    override fun closeStream(onCompleted: ResultCallback<Unit>) {
        try {
            webSocket?.let {
                it.close(1000, "user requested updates stop")
            }

            onCompleted(
                Result.success(Unit)
            )
        } catch (t: Throwable) {
            onCompleted(
                Result.failure(t)
            )
        } finally {
            cleanupWebSocket()
        }
    }

    override fun startPartyReservationUpdates(
        gameKey: GameKey,
        gameSessionId: GameSessionId,
        onCompleted: ResultCallback<Unit>
    ) {
        // Fails with a clearer message than enqueueToSendFrame's own null check.
        if (webSocket == null) {
            onCompleted(
                Result.failure(
                    IllegalStateException("Must first openStream")
                )
            )

            return
        }

        // The request carries three optional slots and only one is set per frame; start goes in
        // the first, with the SDK's key and session id rewrapped as the network model types.
        enqueueToSendFrame(
            request = StreamSessionUpdatesRequest(
                PartyReservationUpdatesStartRequest(
                    live.bunch.bunchsdk.networking.models.GameKey(gameKey.value),
                    live.bunch.bunchsdk.networking.models.GameSessionId(gameSessionId.value),
                ),
                null,
                null,
            ),
            onCompleted = onCompleted
        )
    }

    override fun stopPartyReservationUpdates(onCompleted: ResultCallback<Unit>) {
        if (webSocket == null) {
            onCompleted(
                Result.failure(
                    IllegalStateException("Must first openStream")
                )
            )

            return
        }

        // The stop request occupies the second slot and carries no fields.
        enqueueToSendFrame(
            request = StreamSessionUpdatesRequest(
                null,
                PartyReservationUpdatesStopRequest(),
                null,
            ),
            onCompleted = onCompleted
        )
    }

    override fun upgradeAuthentication(
        gameToken: BunchGameToken,
        onCompleted: ResultCallback<Unit>,
    ) {
        if (webSocket == null) {
            onCompleted(
                Result.failure(
                    IllegalStateException("Must first openStream")
                )
            )

            return
        }

        // The upgrade goes in the third slot over the existing socket; the socket is not reopened,
        // so the authenticated flag reported by openStream is not revisited.
        enqueueToSendFrame(
            request = StreamSessionUpdatesRequest(
                null,
                null,
                UpgradeAuthenticationRequest(
                    live.bunch.bunchsdk.networking.models.BunchGameToken(gameToken.value)
                )
            ),
            onCompleted = onCompleted
        )
    }

    /**
     * Reuses the single adapter built at construction instead of building one per frame.
     */
    private fun toJson(request: StreamSessionUpdatesRequest): String {
        return streamSessionUpdatedRequestJsonAdapter.toJson(request)
    }

    /** Builds the "events" endpoint URL under the given base URL. */
    data class UrlBuilder(val baseUrl: URL) {
        /**
         * Appends one "events" segment to the base path, so a base path of /v1 becomes /v1/events;
         * toHttpUrl throws when the base URL is not an http or https URL.
         */
        private val builder: HttpUrl.Builder =
            baseUrl.toString()
                .toHttpUrl()
                .newBuilder()
                .addPathSegment("events")

        /**
         * The builder is kept and built again on each call, so each call returns a new URL with
         * the same value.
         */
        fun build(): URL {
            return builder.build().toUrl()
        }
    }
}
