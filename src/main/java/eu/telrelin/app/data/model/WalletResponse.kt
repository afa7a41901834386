/*
 * Wraps one string decoded from the JSON key saveUrl.
 */
package eu.telrelin.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WalletResponse(val saveUrl: String)
