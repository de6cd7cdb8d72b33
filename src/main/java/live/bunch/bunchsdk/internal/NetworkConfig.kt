/*
 * Immutable holder for the base service URL; data-class equality calls URL.equals, which may
 * resolve host names.
 */
package live.bunch.bunchsdk.internal

import java.net.URL

data class NetworkConfig(val baseServiceUrl: URL)
