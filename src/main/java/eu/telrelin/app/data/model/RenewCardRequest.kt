/*
 * Serializable pairing of a numeric user id with a new card key string.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RenewCardRequest(
    val userId: Int,
    val newCardKey: String
)
