/*
 * Declares an exception type that has no message or cause of its own.
 */
package live.bunch.bunchsdk.tools

class RetriesExceededException : Exception()
