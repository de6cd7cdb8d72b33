/*
 * Opens a WebSocket for a request and delivers its events to the listener.
 */
package live.bunch.bunchsdk.networking.apis

import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

internal interface WebSocketProvider {
    fun newWebSocket(request: Request, listener: WebSocketListener): WebSocket
}
