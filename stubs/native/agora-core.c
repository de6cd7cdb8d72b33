/* Stand-in for Agora's native media library: empty, so that System.loadLibrary("agora-core") succeeds. */
