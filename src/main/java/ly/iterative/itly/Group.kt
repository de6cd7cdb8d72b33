package ly.iterative.itly

/** Group for the current session. */
class Group : Event(
    name = "group",
    properties = mapOf(),
    id = "group",
    version = "68.0.0"
)
