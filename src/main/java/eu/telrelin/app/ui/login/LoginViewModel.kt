/*
 * Drives a login form: Compose state holds the typed email and password plus loading and error
 * flags, and login() checks them, calls the login endpoint inside viewModelScope, stores the
 * returned user through SessionManager and then invokes the caller's callback. Failures never
 * reach the caller; they become a Slovak errorMessage chosen by HTTP status, where a 403 tries to
 * show the server's own text.
 */
package eu.telrelin.app.ui.login

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.telrelin.app.data.local.SessionManager
import eu.telrelin.app.data.model.LoginRequest
import eu.telrelin.app.data.remote.NetworkModule
import kotlinx.coroutines.launch
import retrofit2.HttpException

class LoginViewModel(
    private val sessionManager: SessionManager
) : ViewModel() {

    var email by mutableStateOf("")
    var password by mutableStateOf("")
    var isLoading by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)

    fun login(onSuccess: () -> Unit) {
        // Vyčistenie emailu od medzier a prevod na malé písmená
        val cleanEmail = email.trim().lowercase()
        // The password is sent as typed, as registration stores it.
        val cleanPassword = password

        // Vstupná validácia
        if (cleanEmail.isEmpty() || cleanPassword.isEmpty()) {
            // Empty input is rejected before any coroutine starts, so isLoading is never set for
            // it.
            errorMessage = "Zadajte email a heslo."
            return
        }

        viewModelScope.launch {
            isLoading = true
            errorMessage = null

            try {
                Log.d("LOGIN_DEBUG", "Odosielam login pre: $cleanEmail")

                val api = NetworkModule.apiService
                val response = api.login(LoginRequest(cleanEmail, cleanPassword))

                // Úspech: Uloženie usera a prechod ďalej
                sessionManager.saveUser(response.user)
                // The user is saved before the callback runs, so whatever the callback opens can
                // already read the session.
                onSuccess()

            } catch (e: HttpException) {
                // Rozpoznávanie chýb a diagnostika
                errorMessage = when (e.code()) {
                    401 -> "Nesprávny email alebo heslo."
                    403 -> {
                        // Správa o blokácii účtu zo servera
                        try {
                            val errorBody = e.response()?.errorBody()?.string()
                            // Skúsime vytiahnuť správu "message" z JSONu
                            if (errorBody != null && errorBody.contains("\"message\":")) {
                                // The non-greedy group stops at the next quote, so a body
                                // {"message":"Blocked"} yields Blocked, while a body with a space
                                // after the colon passes the contains check above but fails to
                                // match here and gets the fallback on the next line.
                                val messageMatcher = """"message":"(.*?)"""".toRegex().find(errorBody)
                                messageMatcher?.groupValues?.get(1) ?: "Účet bol suspendovaný."
                            } else {
                                "Prístup zamietnutý (Suspendácia)."
                            }
                        } catch (ex: Exception) {
                            "Váš účet bol zablokovaný."
                        }
                    }
                    else -> "Chyba servera (${e.code()})"
                }
            } catch (e: Exception) {
                // Chyba spojenia
                errorMessage = "Chyba pripojenia."
                e.printStackTrace()
            } finally {
                // This runs on success, on an HTTP error, on any other exception and on
                // cancellation alike, so the loading flag cannot stay on.
                isLoading = false
            }
        }
    }
}
