/*
 * Declares the callback for reporting SDK initialization with its account type and game key.
 */
package live.bunch.bunchsdk.metrics

import ly.iterative.itly.SystemSdkInitialized

interface SystemMetricsModel {
    fun onSdkInitialized(accountType: SystemSdkInitialized.AccountType, gameKey: String)
}
