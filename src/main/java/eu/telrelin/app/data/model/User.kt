/*
 * Holds a user record decoded from JSON with kotlinx.serialization; @SerialName maps the
 * snake_case keys onto these camelCase properties.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only avatarPath, isSuspended and suspensionReason have defaults, so JSON lacking those keys
 * still decodes; isSuspended becomes 0 when absent.
 */
@Serializable
data class User(
    val id: Int,
    val fullname: String,
    val email: String,
    @SerialName("card_key") val cardKey: String,
    @SerialName("avatar_path") val avatarPath: String? = null,
    val school: String,
    @SerialName("birth_date") val birthDate: String,
    val validity: String,
    @SerialName("expiration_date") val expirationDate: String,
    @SerialName("days_to_expiration") val daysToExpiration: Int,
    @SerialName("is_suspended") val isSuspended: Int = 0,
    @SerialName("suspension_reason") val suspensionReason: String? = null
)
