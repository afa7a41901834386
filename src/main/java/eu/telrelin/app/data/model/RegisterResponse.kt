/*
 * Serializable holder for one text value stored under the key "message".
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterResponse(
    @SerialName("message")
    val message: String
)
