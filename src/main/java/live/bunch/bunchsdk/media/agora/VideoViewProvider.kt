/*
 * Declares how callers get SurfaceView or TextureView instances and bind them either to the local
 * camera or to a remote user chosen by RtcUserId.
 */
package live.bunch.bunchsdk.media.agora

import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import live.bunch.bunchsdk.models.RtcUserId

interface VideoViewProvider {
    fun getVideoSurfaceView(context: Context): SurfaceView
    fun getVideoTextureView(context: Context): TextureView
    fun renderLocalView(surfaceView: SurfaceView)
    fun renderLocalView(textureView: TextureView)
    fun renderRemoteView(identifier: RtcUserId, surfaceView: SurfaceView)
    fun renderRemoteView(identifier: RtcUserId, textureView: TextureView)
}
