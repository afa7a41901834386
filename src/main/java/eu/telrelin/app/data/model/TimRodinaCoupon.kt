/*
 * Serializable wrapper whose only field is a single text code string.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TimRodinaCoupon(
    val code: String
)
