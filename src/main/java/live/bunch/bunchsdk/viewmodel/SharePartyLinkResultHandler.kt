/*
 * Completion callback for party-link generation: a non-null URL goes to the navigator's share
 * action, otherwise a fixed error message is shown.
 */
package live.bunch.bunchsdk.viewmodel

import java.net.URL

internal class SharePartyLinkResultHandler(private val viewModel: OverlayViewModelImpl) :
    (URL?, Throwable?) -> Unit {

    override fun invoke(url: URL?, throwable: Throwable?) {
        url?.let {
            viewModel.navigator.sharePartyLink(it)
        } ?: run {
            viewModel.navigator.showError("Failed to generate party link")
        }
    }

}
