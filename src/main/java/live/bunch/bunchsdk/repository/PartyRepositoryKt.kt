package live.bunch.bunchsdk.repository
