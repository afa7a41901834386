/*
 * Holds the dashboard state for the signed-in user as Compose-observable properties and refreshes
 * it from the API. Each action reads the cached user, returns early when there is none, and then
 * launches a coroutine in viewModelScope. Server replies are written both to the session store and
 * to the observable user. A suspension flag or a 401/403 reply clears the session and runs the
 * caller's callback, while renewCard and addToWallet share isLoading and errorMessage.
 */
package eu.telrelin.app.ui.dashboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.telrelin.app.data.local.SessionManager
import eu.telrelin.app.data.model.RenewCardRequest
import eu.telrelin.app.data.remote.NetworkModule
import kotlinx.coroutines.launch
import retrofit2.HttpException

class DashboardViewModel(private val sessionManager: SessionManager) : ViewModel() {

    /**
     * Starts from the session's stored user, so a null here makes every action below a no-op.
     */
    var user by mutableStateOf(sessionManager.getUser())

    var isLoading by mutableStateOf(false)

    var errorMessage by mutableStateOf<String?>(null)

    var walletUrl by mutableStateOf<String?>(null)

    var isSuspended by mutableStateOf(false)

    fun refresh(onSuspended: () -> Unit) {
        val currentUser = user ?: return
        val userId = currentUser.id
        
        viewModelScope.launch {
            try {
                // Failures other than 401/403 are swallowed, leaving user and errorMessage
                // unchanged.
                val updatedUser = NetworkModule.apiService.getUserStatus(userId)
                sessionManager.saveUser(updatedUser)
                user = updatedUser
                
                // Only the value 1 triggers logout, so any other value keeps the session.
                if (updatedUser.isSuspended == 1) {
                    logout(onSuspended)
                }
            } catch (e: Exception) {
                // Pri odpovedi 403 alebo 401 používateľa odhlásime.
                if (e is HttpException && (e.code() == 403 || e.code() == 401)) {
                    logout(onSuspended)
                }
            }
        }
    }

    fun renewCard(newCardKey: String) {
        val currentUser = user ?: return
        val userId = currentUser.id
        
        viewModelScope.launch {
            isLoading = true
            // Clearing the error first stops an earlier failure's message from lingering, and
            // finally resets isLoading whether the call succeeds or fails.
            errorMessage = null
            try {
                val updatedUser = NetworkModule.apiService.renewCard(RenewCardRequest(userId, newCardKey))
                sessionManager.saveUser(updatedUser)
                user = updatedUser
            } catch (e: Exception) {
                errorMessage = "Chyba pri obnove karty: ${e.message}"
            } finally {
                isLoading = false
            }
        }
    }

    fun addToWallet() {
        val currentUser = user ?: return
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            try {
                // Sends the whole cached user object under the key "user", not just its id.
                val request = mapOf("user" to currentUser)
                val response = NetworkModule.apiService.addToWallet(request)
                // Set only on success, so a failed call leaves any earlier URL in place.
                walletUrl = response.saveUrl
            } catch (e: Exception) {
                errorMessage = "Chyba pri pridávaní do peňaženky: ${e.message}"
            } finally {
                isLoading = false
            }
        }
    }

    fun logout(onLogout: () -> Unit) {
        // Only the stored session is cleared, so the user property keeps its last value.
        sessionManager.clearSession()
        onLogout()
    }
}
