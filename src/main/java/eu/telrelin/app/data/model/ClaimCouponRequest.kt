/*
 * Request body holding only the id of the user claiming a coupon.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClaimCouponRequest(val userId: Int)
