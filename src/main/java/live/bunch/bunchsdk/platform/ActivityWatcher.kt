package live.bunch.bunchsdk.platform
