package live.bunch.bunchsdk.viewmodel

import kotlin.jvm.internal.Lambda
import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.Party

internal object PartyToAccountId : Lambda<AccountId?>(1), Function1<Party?, AccountId?> {
    /**
     * Returns null for a null party and never throws.
     */
    override fun invoke(party: Party?): AccountId? = party?.accountId
}
