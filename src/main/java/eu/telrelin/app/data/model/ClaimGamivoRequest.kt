/*
 * Serializable claim request that pairs a user id with a type string.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClaimGamivoRequest(val userId: Int, val type: String)
