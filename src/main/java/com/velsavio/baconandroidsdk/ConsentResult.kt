package com.velsavio.baconandroidsdk

/**
 * Sealed, so a when over Success and Failure needs no else branch.
 */
sealed class ConsentResult {
    class Success(
        /**
         * True if the user gave consent.
         */
        val consentGiven: Boolean
    ) : ConsentResult()

    class Failure(
        /**
         * One of the codes in the companion object.
         */
        val code: Int,
        val message: String
    ) : ConsentResult() {
        /**
         * 1: consent info update failed. 2: form load failed. 3: a shown form was dismissed with
         * an error. 4: the activity was destroyed or finishing.
         */
        companion object {
            const val CONSENT_INFO_UPDATE_FORM_UNAVAILABLE = 1
            const val CONSENT_FORM_LOAD_FAILURE = 2
            const val CONSENT_FORM_SHOW_FAILURE = 3
            const val CONSENT_UI_INVALID_STATE = 4
        }
    }
}
