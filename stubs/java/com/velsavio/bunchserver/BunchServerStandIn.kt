// Stand-in for the party backend (the Bunch service) that the party SDK calls: not the real
// service. A small in-memory server written from the SDK's requests and responses: REST under
// /account/v1, /party/v1, /userProfile/v1, the websocket /events and a short-links endpoint. It
// keeps accounts, tokens, parties per game session, participants, media settings and links in
// memory, checks the API key and the bearer token, and answers from that state. Each profile
// picture address it hands out serves one plain placeholder image (picture.png beside it in
// stubs/resources). It runs on okhttp3's mockwebserver and listens on 127.0.0.1.
package com.velsavio.bunchserver

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.util.UUID
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * apiKeys maps each game key to the API key it must be called with; a party holds at most
 * partySizeLimit players; shortLinksKey is the key the short-links endpoint accepts.
 */
class BunchServerStandIn(
    private val apiKeys: Map<String, String> = mapOf("ludo" to "ludo-local-api-key"),
    private val partySizeLimit: Int = 8,
    private val shortLinksKey: String = "local-short-links-key",
) : Dispatcher() {

    private class Account(val id: String, val displayName: String, val guest: Boolean)

    private class Party(val id: String, val code: String, val gameKey: String, val host: String, val mode: String) {
        val participants = mutableListOf<String>()
        var gameSessionId: String? = null
    }

    private class Subscriber(val socket: WebSocket, val gameKey: String) {
        var accountId: String? = null
        var reservedSession: String? = null
    }

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val picture = javaClass.getResourceAsStream("picture.png")!!.use { it.readBytes() }
    private val server = MockWebServer().also { it.dispatcher = this }
    private val accounts = HashMap<String, Account>()
    private val tokens = HashMap<String, String>()
    private val parties = HashMap<String, Party>()
    private val reservedParties = HashMap<Pair<String, String>, String>()
    private val mediaSettings = HashMap<String, Any?>()
    private val links = HashMap<String, String>()
    private val subscribers = mutableListOf<Subscriber>()
    private var counter = 0

    /** Starts listening on 127.0.0.1; port 0 takes any free port. */
    fun start(port: Int = 0): BunchServerStandIn = apply { server.start(InetAddress.getByName("127.0.0.1"), port) }

    /** The service base URL to give the SDK, e.g. http://127.0.0.1:8480/ */
    val baseUrl: String get() = server.url("/").toString()

    fun stop() = server.shutdown()

    /** A full account, as signing in with the Bunch app would make one; returns its token. */
    @Synchronized
    fun createBunchAccount(displayName: String): String = newAccount(displayName, guest = false).second

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath
        if (path.startsWith("/l/")) {
            return synchronized(this) { links[path.removePrefix("/l/")] }
                ?.let { MockResponse().setResponseCode(302).setHeader("Location", it) }
                ?: MockResponse().setResponseCode(404)
        }
        if (path == "/v1/shortLinks") {
            if (url.queryParameter("key") != shortLinksKey) return MockResponse().setResponseCode(403)
            @Suppress("UNCHECKED_CAST")
            val info = (parse(request.body.readUtf8())["dynamicLinkInfo"] as? Map<String, Any?>)
                ?: return MockResponse().setResponseCode(400)
            // The suffix is a running count, so the first link made ends in /1 and the next in /2,
            // unlike the Firebase API, which by default makes an unguessable 17-character suffix,
            // or a 4-character one when a short suffix is asked for.
            val suffix = synchronized(this) { "${++counter}".also { links[it] = info["link"].toString() } }
            // The reply holds only shortLink, where the Firebase API also returns previewLink, and
            // warnings when it has any.
            return ok(mapOf("shortLink" to "${info["domainUriPrefix"]}/$suffix"))
        }
        if (path.startsWith("/pictures/")) {
            // picture addresses are fetched as plain images, without the API key
            if (synchronized(this) { path.removePrefix("/pictures/") !in accounts }) return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(picture))
        }
        val gameKey = gameKeyOf(request) ?: return MockResponse().setResponseCode(403)
        if (path == "/events") {
            val subscriber = arrayOfNulls<Subscriber>(1)
            val token = bearer(request)
            return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@BunchServerStandIn) {
                    subscriber[0] = Subscriber(webSocket, gameKey).also { it.accountId = tokens[token]; subscribers += it }
                }

                override fun onMessage(webSocket: WebSocket, text: String) =
                    synchronized(this@BunchServerStandIn) { onFrame(subscriber[0]!!, parse(text)) }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop()
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop()
                private fun drop() = synchronized(this@BunchServerStandIn) { subscribers.remove(subscriber[0]); Unit }
            })
        }
        val body = parse(request.body.readUtf8())
        synchronized(this) {
            if (path == "/account/v1/createGuestAccount") return createGuestAccount(gameKey, body)
            val accountId = tokens[bearer(request)] ?: return MockResponse().setResponseCode(401)
            return when (path) {
                "/account/v1/associateGuestAccount" -> associateGuestAccount(accountId, body)
                "/party/v1/joinReservedPartyBySessionId" -> joinReservedParty(accountId, gameKey, body)
                "/party/v1/restoreParty" -> partyOf(accountId)?.let {
                    ok(joined(it, accountId) + ("userPartyMediaSetting" to settingsOf(accountId)))
                } ?: ok(mapOf("result" to "RESULT_NOT_FOUND"))
                "/party/v1/getPartyDetails" -> partyOf(accountId)?.let {
                    ok(mapOf("result" to "RESULT_OK", "partyDetails" to details(it)))
                } ?: ok(mapOf("result" to "RESULT_NOT_FOUND"))
                "/party/v1/leaveParty" -> {
                    partyOf(accountId)?.takeIf { it.id == idOf(body["partyId"]) }?.let { leave(it, accountId) }
                    ok(mapOf("result" to "RESULT_OK"))
                }
                "/party/v1/linkGameSession" -> partyOf(accountId)?.let {
                    val old = it.gameSessionId?.also { old -> reservedParties.remove(it.gameKey to old) }
                    it.gameSessionId = idOf(body["gameSessionId"])
                    reservedParties[it.gameKey to it.gameSessionId!!] = it.id
                    changed(it, old)
                    ok(mapOf("result" to "RESULT_OK"))
                } ?: ok(mapOf("result" to "RESULT_NOT_FOUND"))
                "/party/v1/unlinkGameSession" -> partyOf(accountId)?.let {
                    val old = it.gameSessionId?.also { old -> reservedParties.remove(it.gameKey to old) }
                    it.gameSessionId = null
                    changed(it, old)
                    ok(mapOf("result" to "RESULT_OK"))
                } ?: ok(mapOf("result" to "RESULT_UNKNOWN"))
                "/party/v1/updateMyPartyMediaSettings" -> partyOf(accountId)?.let {
                    mediaSettings[accountId] = body["userPartyMediaSetting"]
                    ok(mapOf("result" to "RESULT_OK"))
                } ?: ok(mapOf("result" to "RESULT_UNKNOWN"))
                "/userProfile/v1/getUserProfiles" -> {
                    val ids = (body["accountIds"] as? List<*>).orEmpty().mapNotNull { idOf(it) }
                    ok(mapOf(
                        "userProfiles" to ids.mapNotNull { accounts[it] }.map { profile(it) },
                        "notFoundAccountIds" to ids.filter { it !in accounts }.map { mapOf("id" to it) },
                    ))
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    private fun createGuestAccount(gameKey: String, body: Map<String, Any?>): MockResponse {
        @Suppress("UNCHECKED_CAST")
        val name = (body["displayName"] as? Map<String, Any?>)?.get("name")?.toString()
        if ((body["gameKey"] as? Map<*, *>)?.get("key") != gameKey) return ok(mapOf("result" to "RESULT_GAME_NOT_FOUND"))
        if (name.isNullOrBlank()) return ok(mapOf("result" to "RESULT_UNSPECIFIED"))
        val (accountId, token) = newAccount(name, guest = true)
        return ok(mapOf("result" to "RESULT_OK", "bunchGameToken" to mapOf("token" to token), "accountId" to mapOf("id" to accountId)))
    }

    /** The caller's full account takes over the guest account; with keepGuestParty also its party seat. */
    private fun associateGuestAccount(accountId: String, body: Map<String, Any?>): MockResponse {
        val guestToken = (body["bunchGameToken"] as? Map<*, *>)?.get("token")?.toString()
        val guestId = tokens[guestToken] ?: return ok(mapOf("result" to "RESULT_INVALID_TOKEN"))
        if (accounts[guestId]?.guest != true) return ok(mapOf("result" to "RESULT_NOT_FOUND"))
        val party = partyOf(guestId)
        if (party != null) {
            leave(party, guestId)
            if (body["keepGuestParty"] == true && parties.containsKey(party.id)) seat(party, accountId)
        }
        tokens.remove(guestToken)
        accounts.remove(guestId)
        val token = tokens.entries.first { it.value == accountId }.key
        return ok(mapOf("result" to "RESULT_OK", "bunchGameToken" to mapOf("token" to token)))
    }

    private fun joinReservedParty(accountId: String, gameKey: String, body: Map<String, Any?>): MockResponse {
        val sessionId = idOf(body["gameSessionId"]) ?: return MockResponse().setResponseCode(400)
        val party = reservedParties[gameKey to sessionId]?.let { parties[it] }
            ?: Party(newId("party"), newId("").takeLast(6).uppercase(), gameKey, accountId,
                body["partyMode"]?.toString() ?: "PARTY_MODE_VIDEO").also {
                it.gameSessionId = sessionId
                parties[it.id] = it
                reservedParties[gameKey to sessionId] = it.id
            }
        if (accountId !in party.participants) {
            if (party.participants.size >= partySizeLimit) return ok(mapOf("result" to "RESULT_PARTY_FULL"))
            partyOf(accountId)?.let { leave(it, accountId) }
            seat(party, accountId)
        }
        return ok(joined(party, accountId))
    }

    private fun seat(party: Party, accountId: String) {
        party.participants += accountId
        changed(party)
    }

    private fun leave(party: Party, accountId: String) {
        party.participants.remove(accountId)
        if (party.participants.isEmpty()) {
            parties.remove(party.id)
            party.gameSessionId?.let { reservedParties.remove(party.gameKey to it) }
        }
        changed(party)
    }

    /** Pushes the party to its members' sockets and its reserved players to the session's subscribers. */
    private fun changed(party: Party, oldSession: String? = null) {
        subscribers.filter { it.accountId in party.participants }
            .forEach { send(it, mapOf("partyStatusUpdated" to mapOf("details" to details(party)))) }
        listOfNotNull(oldSession, party.gameSessionId).distinct().forEach { session ->
            val update = reservedUpdate(reservedPlayers(party.gameKey, session))
            subscribers.filter { it.gameKey == party.gameKey && it.reservedSession == session }.forEach { send(it, update) }
        }
    }

    private fun reservedPlayers(gameKey: String, session: String) =
        reservedParties[gameKey to session]?.let { parties[it]?.participants }.orEmpty()

    private fun onFrame(subscriber: Subscriber, frame: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        val start = frame["partyReservationUpdatesStartRequest"] as? Map<String, Any?>
        val upgrade = (frame["upgradeAuthenticationRequest"] as? Map<*, *>)?.get("gameToken") as? Map<*, *>
        var result = "RESULT_OK"
        var push: Map<String, Any?>? = null
        when {
            start != null -> if ((start["gameKey"] as? Map<*, *>)?.get("key") != subscriber.gameKey) {
                result = "RESULT_INVALID_GAME_KEY"
            } else {
                subscriber.reservedSession = idOf(start["gameSessionId"])
                push = reservedUpdate(reservedPlayers(subscriber.gameKey, subscriber.reservedSession!!))
            }
            frame.containsKey("partyReservationUpdatesStopRequest") -> subscriber.reservedSession = null
            upgrade != null -> tokens[upgrade["token"]]?.let { subscriber.accountId = it }
                ?: run { result = "RESULT_INVALID_OR_EXPIRED_GAME_TOKEN" }
        }
        send(subscriber, mapOf("acknowledge" to mapOf("result" to result, "requestId" to frame["requestId"])))
        push?.let { send(subscriber, it) }
    }

    private fun reservedUpdate(players: List<String>) = mapOf("reservedPartyStatusUpdated" to mapOf(
        "participants" to players.mapNotNull { accounts[it] }.map {
            mapOf("displayName" to mapOf("name" to it.displayName), "profilePicture" to mapOf("url" to pictureOf(it.id)))
        }))

    private fun send(subscriber: Subscriber, message: Map<String, Any?>) {
        subscriber.socket.send(json.toJson(message))
    }

    private fun joined(party: Party, accountId: String) = mapOf(
        "result" to "RESULT_OK",
        "partyDetails" to details(party),
        "rtcAuthToken" to mapOf("token" to "rtc-${party.id}-$accountId"),
        "accountId" to mapOf("id" to accountId),
    )

    private fun details(party: Party): Map<String, Any?> = mapOf(
        "id" to mapOf("id" to party.id),
        "code" to mapOf("code" to party.code),
        "status" to "PARTY_STATUS_ACTIVE",
        "partyType" to "PARTY_TYPE_PRIVATE",
        "participant" to party.participants.map {
            mapOf(
                "accountId" to mapOf("id" to it),
                "rtcUidApp" to mapOf("agoraUid" to mapOf("account" to "$it-app")),
                "rtcUidSdk" to mapOf("agoraUid" to mapOf("account" to "$it-sdk")),
                "userGameStatus" to mapOf("gameKey" to mapOf("key" to party.gameKey), "gameStatus" to "GAME_STATUS_IN_GAME"),
            )
        },
        "selectedGame" to mapOf(
            "gameKey" to mapOf("key" to party.gameKey),
            "gameSessionId" to party.gameSessionId?.let { mapOf("id" to it) },
            "gameHost" to mapOf("id" to party.host),
        ),
        "partyMode" to party.mode,
    )

    private fun profile(account: Account) = mapOf(
        "accountId" to mapOf("id" to account.id),
        "username" to mapOf("username" to account.displayName.lowercase().replace(Regex("\\s+"), "") + "_" + account.id.takeLast(4)),
        "displayName" to mapOf("name" to account.displayName),
        "profilePicture" to mapOf("url" to pictureOf(account.id)),
    )

    private fun settingsOf(accountId: String) = mediaSettings[accountId]
        ?: mapOf("micDisabled" to false, "cameraDisabled" to false, "cameraType" to "CAMERA_TYPE_FRONT", "muteOthers" to false)

    private fun pictureOf(accountId: String) = "${baseUrl}pictures/$accountId"

    private fun partyOf(accountId: String) = parties.values.firstOrNull { accountId in it.participants }

    private fun newAccount(displayName: String, guest: Boolean): Pair<String, String> {
        val account = Account(newId("account"), displayName, guest)
        accounts[account.id] = account
        return account.id to newId("token").also { tokens[it] = account.id }
    }

    private fun newId(kind: String) = "$kind-${UUID.randomUUID()}"

    /** The game key of a valid "X-BUNCH-APIKEY: <gameKey>:<apiKey>" header, else null. */
    private fun gameKeyOf(request: RecordedRequest): String? =
        request.getHeader("X-BUNCH-APIKEY")?.split(":", limit = 2)
            ?.takeIf { it.size == 2 && apiKeys[it[0]] == it[1] }?.get(0)

    private fun bearer(request: RecordedRequest) = request.getHeader("Authorization")?.removePrefix("Bearer ")

    private fun idOf(value: Any?) = (value as? Map<*, *>)?.get("id")?.toString()

    @Suppress("UNCHECKED_CAST")
    private fun parse(text: String): Map<String, Any?> =
        (if (text.isBlank()) null else json.fromJson(text) as? Map<String, Any?>).orEmpty()

    private fun ok(body: Map<String, Any?>) =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))
}
