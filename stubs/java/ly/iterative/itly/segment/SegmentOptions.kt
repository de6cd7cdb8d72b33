// Stand-in for the Iteratively Segment plugin's options (not served): the Android context only.
package ly.iterative.itly.segment

import android.content.Context

open class SegmentOptions(val androidContext: Context)
