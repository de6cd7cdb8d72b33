/*
 * Declares mutable values: whether the permissions prompt was shown, plus an expirable guest
 * account id and game token.
 */
package live.bunch.bunchsdk.repository

import live.bunch.bunchsdk.models.AccountId
import live.bunch.bunchsdk.models.BunchGameToken

interface Storage {
    var wasPermissionsPromptShown: Boolean
    var guestAccountId: ExpirableData<AccountId>?
    var bunchGameToken: ExpirableData<BunchGameToken>?
}
