/*
 * Pairs a coupon code with its type; id may be absent.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GamivoCoupon(
    val id: Int? = null,
    val code: String,
    val type: String
)
