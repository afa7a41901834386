/*
 * Serializable email and password pair, encoded by kotlinx.serialization under its property names.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
