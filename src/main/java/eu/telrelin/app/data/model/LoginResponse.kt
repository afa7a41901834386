/*
 * Serializable wrapper whose one field holds a User when decoded.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val user: User
)
