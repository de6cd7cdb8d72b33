/*
 * Lists two party kinds; their ordinals 0 and 1 match the doc comment.
 */
package live.bunch.bunchsdk.networking.models

/**
 * 0: PARTY_TYPE_UNSPECIFIED
 * 1: PARTY_TYPE_PRIVATE
 */
 enum class PartyType {
	PARTY_TYPE_UNSPECIFIED,
	PARTY_TYPE_PRIVATE
}
