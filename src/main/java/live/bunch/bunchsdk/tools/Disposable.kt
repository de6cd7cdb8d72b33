/*
 * Anything that can release a resource on demand through dispose.
 */
package live.bunch.bunchsdk.tools

interface Disposable {
    fun dispose()
}
