// Stand-in for the Agora media engine: the event handler the engine calls back (every callback a no-op here).
package io.agora.rtc;

import io.agora.rtc.models.UserInfo;

public abstract class IRtcEngineEventHandler {
    /**
     * RtcStats has no fields in this stub, unlike Agora's, which reports values such as call
     * duration, bytes sent and received and user count.
     */
    public static class RtcStats {
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onUserMuteAudio(int uid, boolean muted) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onActiveSpeaker(int uid) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onTokenPrivilegeWillExpire(String token) {}
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onFirstLocalAudioFramePublished(int elapsed) {}
}
