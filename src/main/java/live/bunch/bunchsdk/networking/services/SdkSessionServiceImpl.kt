/*
 * Keeps one session stream to the server open and passes its events to SDK listeners. Concurrent
 * openStreamIfNecessary calls share a single queued openStream op, and every waiting callback gets
 * that op's result. Listeners registered in init act only while the session is authenticated: they
 * reopen the stream after a close, or wait for the network to return if it dropped while offline.
 * The upstream session listener is attached when the first stream listener arrives, and it is torn
 * down, with the stream closed, when the last one leaves. Party reservation and authentication
 * requests go through the op handler with the retry rule at the end.
 */
package live.bunch.bunchsdk.networking.services

import live.bunch.bunchsdk.models.BunchGameToken
import live.bunch.bunchsdk.models.GameKey
import live.bunch.bunchsdk.models.GameSessionId
import live.bunch.bunchsdk.models.SessionEvent
import live.bunch.bunchsdk.networking.apis.SdkSessionApi
import live.bunch.bunchsdk.networking.models.StreamSessionUpdatesAcknowledge
import live.bunch.bunchsdk.networking.models.toModel
import live.bunch.bunchsdk.repository.NetworkConnectionStateProvider
import live.bunch.bunchsdk.repository.SessionManager
import live.bunch.bunchsdk.tools.DisposeBag
import live.bunch.bunchsdk.tools.ListenerHandle
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.Observable
import live.bunch.bunchsdk.tools.OpHandler
import live.bunch.bunchsdk.tools.disposedBy
import live.bunch.bunchsdk.tools.filter
import live.bunch.bunchsdk.tools.notNull
import live.bunch.bunchsdk.tools.queueOp

internal class SdkSessionServiceImpl(
    networkConnectionStateProvider: NetworkConnectionStateProvider,
    private val sdkSessionApi: SdkSessionApi,
    private val sessionManager: SessionManager,
    private val opHandler: OpHandler
) : SdkSessionService {

    private var isNetworkConnected = false
    /**
     * Set when a close other than CLOSED happens while offline; the next connected notification
     * clears it and reopens the stream.
     */
    private var requiresStreamStart = false

    /**
     * Callbacks waiting on the in-flight open; a non-empty list means an open op is already
     * queued.
     */
    private val openStreamCompletionHandlers = ArrayList<(Exception?) -> Unit>()
    private val _streamStatusObservable = ListenerSubject(SdkSessionService.StreamState.CLOSED)
    override val streamStatusObservable: Observable<SdkSessionService.StreamState>
        get() = _streamStatusObservable

    private val disposeBag = DisposeBag()
    private val subject =
        ListenerSubject<SessionEvent?>(null).apply {
            doOnRemoveListener = {
                if (it.listenerCount == 0) {
                    // Dropping the upstream subscription lets the next addStreamListener call
                    // attach a fresh one before the stream is closed.
                    disposeBag.clear()
                    sdkSessionApi.closeStream { result ->
                        result.exceptionOrNull()?.printStackTrace()
                    }
                }
            }
        }

    init {
        (networkConnectionStateProvider::listenToNetworkConnectionChange).filter { sessionManager.isAuthenticated() }
            .invoke { connected ->
                isNetworkConnected = connected
                if (requiresStreamStart && connected) {
                    requiresStreamStart = false
                    openStreamIfNecessary { }
                }
            }

        (sdkSessionApi::addStreamClosedListener).filter { sessionManager.isAuthenticated() }
            .invoke { closedSource ->
                _streamStatusObservable.emit(SdkSessionService.StreamState.CLOSED)
                requiresStreamStart = false
                // A close from any source other than CLOSED while offline defers the reopen to the
                // network listener; every other close reopens right away.
                if (closedSource != SdkSessionApi.CloseSource.CLOSED && !isNetworkConnected) {
                    requiresStreamStart = true
                } else {
                    openStreamIfNecessary { }
                }
            }
    }

    override fun openStreamIfNecessary(onComplete: (Exception?) -> Unit) {
        openStreamCompletionHandlers.add(onComplete)
        // Only the first caller queues the op; later callers wait for its result.
        if (openStreamCompletionHandlers.size > 1) return
        // IllegalAccessException is not retried; on completion each handler runs once and the list
        // is cleared, so the next call starts a new open.
        opHandler.queueOp(
            sdkSessionApi::openStream,
            { error -> error !is IllegalAccessException },
            { result ->
                if (result.isSuccess) {
                    _streamStatusObservable.emit(SdkSessionService.StreamState.OPEN)
                }
                val exception = result.exceptionOrNull() as? Exception
                for (handler in openStreamCompletionHandlers) {
                    handler(exception)
                }
                openStreamCompletionHandlers.clear()
            }
        )
    }

    override fun addStreamListener(listener: (SessionEvent) -> Unit): ListenerHandle {
        // Subscribes upstream only for the first listener; each event is mapped to a model and
        // re-emitted to all listeners.
        if (subject.listenerCount == 0) {
            sdkSessionApi.addStreamSessionListener {
                subject.emit(it.toModel())
            }.disposedBy(disposeBag)
        }
        return (subject::addListener).notNull().invoke(listener)
    }

    override fun startPartyReservationUpdates(
        gameKey: GameKey,
        gameSessionId: GameSessionId,
        onComplete: (Exception?) -> Unit
    ) {
        // The request is queued after the open attempt finishes, even when that attempt failed.
        openStreamIfNecessary {
            opHandler.queueOp(
                { sdkSessionApi.startPartyReservationUpdates(gameKey, gameSessionId, it) },
                ::shouldRetrySocketRequest,
                { onComplete(it.exceptionOrNull() as? Exception) }
            )
        }
    }

    override fun stopPartyReservationUpdates(onComplete: (Exception?) -> Unit) {
        opHandler.queueOp(
            sdkSessionApi::stopPartyReservationUpdates,
            ::shouldRetrySocketRequest,
            { onComplete(it.exceptionOrNull() as? Exception) }
        )
    }

    override fun upgradeAuthentication(gameToken: BunchGameToken, onComplete: (Exception?) -> Unit) {
        opHandler.queueOp(
            { sdkSessionApi.upgradeAuthentication(gameToken, it) },
            ::shouldRetrySocketRequest,
            { onComplete(it.exceptionOrNull() as? Exception) }
        )
    }

    // Exceptions whose message names one of these results are not retried.
    private fun shouldRetrySocketRequest(error: Throwable): Boolean {
        val nonRetryableErrors = listOf(
            StreamSessionUpdatesAcknowledge.Result.RESULT_INVALID_OR_EXPIRED_GAME_TOKEN.name,
            StreamSessionUpdatesAcknowledge.Result.RESULT_INVALID_API_KEY.name,
            StreamSessionUpdatesAcknowledge.Result.RESULT_INVALID_GAME_KEY.name
        )
        // For example, an Exception whose message is "RESULT_INVALID_API_KEY" returns false; a
        // non-Exception Throwable or any other message returns true.
        return !(error is Exception && nonRetryableErrors.find { name -> name == error.message } != null)
    }
}
