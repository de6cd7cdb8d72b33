package live.bunch.bunchsdk.internal
