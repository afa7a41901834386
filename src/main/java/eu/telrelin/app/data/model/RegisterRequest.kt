/*
 * Serializable card key, full name, email and password; cardKey is encoded under the name
 * card_key.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    @SerialName("card_key") val cardKey: String,
    val fullname: String,
    val email: String,
    val password: String
)
