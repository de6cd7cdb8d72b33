package live.bunch.bunchsdk.networking.models

/**
 * GAME_STATUS_UNSPECIFIED comes first, so its ordinal is 0; reordering changes every ordinal.
 */
public enum class GameStatus {
    /**
     * The game state is unspecified.
     */
    GAME_STATUS_UNSPECIFIED,

    /**
     * The game is not being played.
     */
    GAME_STATUS_NOT_IN_GAME,

    /**
     * The game is being played.
     */
    GAME_STATUS_IN_GAME,

    /**
     * The game is being downloaded.
     */
    GAME_STATUS_DOWNLOADING,

    /**
     * The game was downloaded.
     */
    GAME_STATUS_DOWNLOADED,
}
