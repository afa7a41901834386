/*
 * Holds the coupon screen's state in Compose-observable fields and fills it from the backend for
 * the session's user. A load fetches the TimRodina coupon, the Gamivo history and the redirect
 * coupons one after another in a single coroutine. Both claim calls reload afterwards so the
 * screen shows the new coupon. Failures from any call are caught and stored in errorMessage.
 */
package eu.telrelin.app.ui.coupons

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.telrelin.app.data.local.SessionManager
import eu.telrelin.app.data.model.ClaimCouponRequest
import eu.telrelin.app.data.model.ClaimGamivoRequest
import eu.telrelin.app.data.model.Coupon
import eu.telrelin.app.data.model.GamivoCoupon
import eu.telrelin.app.data.model.TimRodinaCoupon
import eu.telrelin.app.data.remote.NetworkModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CouponsViewModel(private val sessionManager: SessionManager) : ViewModel() {

    /**
     * The user is read once at construction; with no user or no id, every load and claim returns
     * without doing anything.
     */
    private val user = sessionManager.getUser()

    var timRodinaCoupon by mutableStateOf<TimRodinaCoupon?>(null)

    val gamivoHistory = mutableStateListOf<GamivoCoupon>()

    val redirectCoupons = mutableStateListOf<Coupon>()

    var isLoading by mutableStateOf(false)

    var errorMessage by mutableStateOf<String?>(null)

    private var fetchJob: Job? = null

    init {
        loadData()
    }


    private fun loadData() {
        val userId = user?.id ?: return
        // A load is skipped while another is running, so a refresh or a claim's reload during a
        // fetch is dropped, not queued.
        if (fetchJob?.isActive == true) return

        fetchJob = viewModelScope.launch {
            isLoading = true
            try {
                val api = NetworkModule.apiService

                // Tim Rodina
                timRodinaCoupon = api.getTimRodinaHistory(userId)

                // Gamivo History
                val history = api.getGamivoHistory(userId)
                // Each list is cleared only after its own fetch returns, so a failed call leaves
                // that list's earlier entries in place.
                gamivoHistory.clear()
                // Filter unique by code
                gamivoHistory.addAll(history.distinctBy { it.code })

                // Redirect coupons
                val redirectList = api.getRedirectCoupons()
                redirectCoupons.clear()
                redirectCoupons.addAll(redirectList)

            } catch (e: Exception) {
                errorMessage = "Chyba pri načítavaní kupónov: ${e.message}"
            } finally {
                isLoading = false
            }
        }
    }

    fun claimTimRodinaCoupon() {
        val userId = user?.id ?: return
        if (timRodinaCoupon != null) return // Already claimed

        viewModelScope.launch {
            try {
                NetworkModule.apiService.claimTimRodinaCoupon(
                    ClaimCouponRequest(userId)
                )
                // The claim response is discarded; the reload sets timRodinaCoupon from the
                // history call instead.
                loadData() // Refresh
            } catch (e: Exception) {
                errorMessage = "Chyba pri generovaní TimRodina kupónu: ${e.message}"
            }
        }
    }

    fun refresh() {
        loadData()
    }

    /**
     * Unlike the TimRodina claim, this sends a request on every call, passing type to the server
     * as given.
     */
    fun claimGamivo(type: String) {
        val userId = user?.id ?: return
        viewModelScope.launch {
            try {
                NetworkModule.apiService.claimGamivoCoupon(
                    ClaimGamivoRequest(userId, type)
                )
                loadData() // Refresh to update history
            } catch (e: Exception) {
                errorMessage = "Chyba pri generovaní Gamivo kupónu: ${e.message}"
            }
        }
    }
}
