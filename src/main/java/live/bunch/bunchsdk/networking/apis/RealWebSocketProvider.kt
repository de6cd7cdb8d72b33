/*
 * Implements WebSocketProvider by handing each request and listener straight to the wrapped
 * OkHttpClient, so callers depend on the interface rather than the client.
 */
package live.bunch.bunchsdk.networking.apis

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

internal data class RealWebSocketProvider(val okHttpClient: OkHttpClient) : WebSocketProvider {
	override fun newWebSocket(request: Request, listener: WebSocketListener): WebSocket {
		return okHttpClient.newWebSocket(request, listener)
	}
}
