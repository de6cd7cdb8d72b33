/*
 * Exposes the Segment plugin's options class under this package without adding anything.
 */
package ly.iterative.itly

import android.content.Context

class SegmentOptions(androidContext: Context):
  ly.iterative.itly.segment.SegmentOptions(androidContext) {}
