/*
 * Defines the two party modes: voice only, or voice with video.
 */
package live.bunch.bunchsdk.models;

public enum PartyMode {
  VOICE_ONLY,
  VOICE_AND_VIDEO,
}
