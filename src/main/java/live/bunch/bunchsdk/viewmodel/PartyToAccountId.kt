/*
 * Maps an optional party to its account id, or null for null.
 */
package live.bunch.bunchsdk.viewmodel

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.Party

internal object PartyToAccountId : (Party?) -> AccountId? {
    override fun invoke(party: Party?): AccountId? = party?.accountId
}
