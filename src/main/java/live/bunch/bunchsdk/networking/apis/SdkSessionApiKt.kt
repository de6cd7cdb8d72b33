package live.bunch.bunchsdk.networking.apis
