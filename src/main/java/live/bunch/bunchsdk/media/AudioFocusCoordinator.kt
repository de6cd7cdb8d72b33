/*
 * Holds audio focus for voice communication while the user is in a party and releases it when they
 * leave. start subscribes to party updates, reduces each one to the party id and drops repeats. It
 * then feeds whether an id is present into setInParty, which calls requestFocus or abandonFocus
 * only when that state changes. Nothing is requested before start is called.
 */
package live.bunch.bunchsdk.media

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.util.Log

import live.bunch.bunchsdk.repository.PartyRepository
import live.bunch.bunchsdk.tools.distinctUntilChanged
import live.bunch.bunchsdk.tools.map

internal class AudioFocusCoordinator(
    private val context: Context,
    private val partyRepository: PartyRepository
) {
    /**
     * Mirrors the last state passed to setInParty. Moving from party A directly to party B (both
     * ids non-null) therefore keeps the existing focus rather than requesting it again.
     */
    private var inParty = false
    /**
     * Set only on API 26+ by requestFocus, so that abandonFocus releases the exact request object
     * that was granted.
     */
    private var currentFocusRequest: AudioFocusRequest? = null
    /**
     * A no-op listener, kept as a field so the pre-26 request and abandon calls pass the same
     * instance.
     */
    private var focusListener: AudioManager.OnAudioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { }

    private fun setInParty(newValue: Boolean) {
        if (inParty == newValue)
            return
        inParty = newValue
        if (newValue) {
            requestFocus()
        } else {
            abandonFocus()
        }
    }

    fun start() {
        partyRepository::addPartyUpdateListener
            .map { it?.details?.id }
            .distinctUntilChanged()
            .invoke {
                setInParty(it != null)
            }
    }

    /**
     * Built fresh on each read, with voice-communication usage and AUDIOFOCUS_GAIN.
     */
    private val audioFocusRequest: AudioFocusRequest
        get() {
            val playbackAttributes =
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build()
            return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes).build()
        }

    @Synchronized
    private fun abandonFocus() {
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // On API 26+ with no stored request there is nothing to release, so res stays null and
        // nothing is logged.
        val res = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (currentFocusRequest != null) {
                val value = manager.abandonAudioFocusRequest(currentFocusRequest!!)
                currentFocusRequest = null
                value
            } else {
                null
            }
        } else {
            manager.abandonAudioFocus(focusListener)
        }
        if (res != null) {
            Log.v("AudioFocusCoordinator", "Abandon focus result: ${res.resultAsString}")
        }
    }

    @Synchronized
    private fun requestFocus() {
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val res = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            manager.requestAudioFocus(
                focusListener,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } else {
            val focusReq = audioFocusRequest
            if (focusReq != null) {
                currentFocusRequest = focusReq
                manager.requestAudioFocus(focusReq)
            } else return
        }
        Log.v("AudioFocusCoordinator", "Focus request result: ${res.resultAsString}")
    }

    @Suppress("InlinedApi")
    private val Int.resultAsString: String
        get() = when (this) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> "AUDIOFOCUS_REQUEST_FAILED"
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> "AUDIOFOCUS_REQUEST_GRANTED"
            AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> "AUDIOFOCUS_REQUEST_DELAYED"
            else -> "UNKNOWN"
        }
}
