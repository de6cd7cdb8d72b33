package ly.iterative.itly

/** Context for the current session. */
class Context : Event(
    name = "context",
    properties = mapOf(),
    id = "context",
    version = "68.0.0"
)
