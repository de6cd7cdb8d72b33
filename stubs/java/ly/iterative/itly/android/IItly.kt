// Stand-in for the Iteratively Android runtime (not served): the calls every tracking plan offers.
package ly.iterative.itly.android

import ly.iterative.itly.Event

interface IItly {
    fun track(event: Event)
    fun reset()
    fun flush()
    fun shutdown()
}
