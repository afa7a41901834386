/*
 * Describes one coupon as decoded from JSON by kotlinx.serialization.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless every key except banner_path is present.
 */
@Serializable
data class Coupon(
    val id: Int,
    val name: String,
    val description: String,
    val redirect: String,
    val color: String,
    @SerialName("banner_path") val bannerPath: String? = null,
    @SerialName("button_text") val buttonText: String,
    val icon: String
)
