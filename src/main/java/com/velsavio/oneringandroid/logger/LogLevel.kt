package com.velsavio.oneringandroid.logger

/** Log levels; [level] rises with severity and NONE, the highest, silences all. */
enum class LogLevel(val level: Int) {
    NONE(5),
    ERROR(4),
    WARN(3),
    INFO(2),
    DEBUG(1),
    VERBOSE(0)
}
