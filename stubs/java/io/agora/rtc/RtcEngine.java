// Stand-in for the Agora media engine (no media server or devices here): it keeps the channel and
// publishing state, logs each call under the tag "agora", and fires the IRtcEngineEventHandler
// callbacks the callers wait for (join, leave, connection state, first local frames) on the main looper;
// its renderer views show one plain dark frame for the video picture.
// Engines of one process that join the same channel see each other as remote users (joined, account,
// video muted, offline).
package io.agora.rtc;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private final Handler events = new Handler(Looper.getMainLooper());
    // set by the callers' threads, read by the posted callbacks on the main looper
    private volatile int connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
    private volatile int joins;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    // the engines in each channel, touched on the main looper only
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private String channel;
    private int uid;
    private String account;
    private Boolean videoMutedSent; // what the others were last told
    // the renderer views stand for the video picture: one plain dark frame
    private static final int FRAME = 0xFF202028;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        Log.i("agora", "create(" + appId + ")");
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        SurfaceView view = new SurfaceView(context);
        view.setBackgroundColor(FRAME);
        return view;
    }

    public static TextureView CreateTextureView(Context context) {
        // A TextureView draws only through a hardware layer and takes no background; one that
        // will not draw is drawn by its parent through dispatchDraw, which paints the frame.
        TextureView view = new TextureView(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                canvas.clipRect(0, 0, getWidth(), getHeight());
                canvas.drawColor(FRAME);
            }
        };
        view.setWillNotDraw(true);
        return view;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int joinChannelWithUserAccount(String token, String channelName, String userAccount, ChannelMediaOptions options) {
        Log.i("agora", "joinChannelWithUserAccount(" + channelName + ", " + userAccount + ")");
        final int join = ++joins;
        setConnectionState(Constants.CONNECTION_STATE_CONNECTING);
        events.post(() -> {
            if (join != joins) return; // left before the join completed
            setConnectionState(Constants.CONNECTION_STATE_CONNECTED);
            channel = channelName;
            uid = Math.abs(userAccount.hashCode());
            account = userAccount;
            List<RtcEngine> others = channels.computeIfAbsent(channelName, name -> new ArrayList<>());
            for (RtcEngine other : others) {
                other.remoteUserJoined(this);
                remoteUserJoined(other);
            }
            others.add(this);
            handler.onJoinChannelSuccess(channelName, uid, 0);
        });
        return 0;
    }

    public int leaveChannel() {
        Log.i("agora", "leaveChannel()");
        if (connectionState == Constants.CONNECTION_STATE_DISCONNECTED) return 0;
        joins++;
        setConnectionState(Constants.CONNECTION_STATE_DISCONNECTED);
        events.post(() -> {
            List<RtcEngine> others = channels.get(channel);
            if (others != null && others.remove(this)) {
                for (RtcEngine other : others) other.handler.onUserOffline(uid, 0);
            }
            channel = null;
            videoMutedSent = null;
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        });
        return 0;
    }

    public int renewToken(String token) {
        Log.i("agora", "renewToken()");
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        Log.i("agora", "muteLocalAudioStream(" + muted + ")");
        if (!muted && localAudioEnabled && connectionState == Constants.CONNECTION_STATE_CONNECTED) {
            events.post(() -> handler.onFirstLocalAudioFramePublished(0));
        }
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        Log.i("agora", "muteLocalVideoStream(" + muted + ")");
        if (!muted && localVideoEnabled && connectionState == Constants.CONNECTION_STATE_CONNECTED) {
            events.post(() -> handler.onFirstLocalVideoFrame(320, 240, 0));
        }
        events.post(() -> {
            List<RtcEngine> others = channels.get(channel);
            if (others == null || !others.contains(this) || Boolean.valueOf(muted).equals(videoMutedSent)) return;
            videoMutedSent = muted;
            for (RtcEngine other : others) if (other != this) other.handler.onUserMuteVideo(uid, muted);
        });
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        Log.i("agora", "enableLocalAudio(" + enabled + ")");
        localAudioEnabled = enabled;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        Log.i("agora", "enableLocalVideo(" + enabled + ")");
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        Log.i("agora", "muteRemoteAudioStream(" + uid + ", " + muted + ")");
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        Log.i("agora", "muteAllRemoteAudioStreams(" + muted + ")");
        return 0;
    }

    public int switchCamera() {
        Log.i("agora", "switchCamera()");
        return 0;
    }

    public int startPreview() {
        Log.i("agora", "startPreview()");
        return 0;
    }

    public int stopPreview() {
        Log.i("agora", "stopPreview()");
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableAudioVolumeIndication(int intervalMs, int smooth, boolean reportVad) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    private void remoteUserJoined(RtcEngine remote) {
        UserInfo info = new UserInfo();
        info.uid = remote.uid;
        info.userAccount = remote.account;
        handler.onUserJoined(remote.uid, 0);
        handler.onUserInfoUpdated(remote.uid, info);
        if (remote.videoMutedSent != null) handler.onUserMuteVideo(remote.uid, remote.videoMutedSent);
    }

    private void setConnectionState(int state) {
        connectionState = state;
        events.post(() -> handler.onConnectionStateChanged(state, 0));
    }
}
