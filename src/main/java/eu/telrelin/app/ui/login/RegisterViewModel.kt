/*
 * Backs a registration form with Compose state for the card key, full name, email and password.
 * register() trims the inputs and lowercases the email, rejects the request if any field is empty,
 * then posts a RegisterRequest from viewModelScope. On success the server's message goes into
 * successMessage before the callback runs. On failure errorMessage is filled from the server's
 * JSON message when one can be read.
 */
package eu.telrelin.app.ui.login

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.telrelin.app.data.model.RegisterRequest
import eu.telrelin.app.data.remote.NetworkModule
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

class RegisterViewModel : ViewModel() {

    var cardKey by mutableStateOf("")

    var fullname by mutableStateOf("")

    var email by mutableStateOf("")

    var password by mutableStateOf("")

    var isLoading by mutableStateOf(false)

    var successMessage by mutableStateOf<String?>(null)

    var errorMessage by mutableStateOf<String?>(null)

    fun register(onSuccess: () -> Unit) {

        val cleanCardKey = cardKey.trim()
        val cleanFullname = fullname.trim()
        val cleanEmail = email.trim().lowercase()
        val cleanPassword = password // Heslo zvyčajne needitujeme

        if (cleanCardKey.isEmpty() || cleanFullname.isEmpty() || cleanEmail.isEmpty() || cleanPassword.isEmpty()) {
            errorMessage = "Všetky polia sú povinné."
            return
        }

        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            // Both outcome messages are cleared so that a stale success or error never shows next
            // to the new result.
            successMessage = null

            try {
                // Heslo sa číta až pri odoslaní požiadavky
                val response = NetworkModule.apiService.register(
                    RegisterRequest(cleanCardKey, cleanFullname, cleanEmail, password)
                )

                successMessage = response.message
                Log.d("REGISTER_SUCCESS", "Účet vytvorený: $cleanEmail")
                onSuccess()

            } catch (e: HttpException) {
                val code = e.code()
                // The body is read once into a local, so the parsed message and the log line below
                // both see the same text.
                val errorBody = e.response()?.errorBody()?.string()

                // There are three fallbacks, shown for a 400 status: a null body gives "Chyba:
                // 400", a JSON object without a message gives "Chyba servera (400)", and text that
                // is not a JSON object throws and gives "Chyba pri registrácii (400)".
                errorMessage = try {
                    errorBody?.let {
                        val json = Json.parseToJsonElement(it).jsonObject
                        // Vytiahne "message" z odpovede servera
                        json["message"]?.jsonPrimitive?.content ?: "Chyba servera ($code)"
                    } ?: "Chyba: $code"
                } catch (ex: Exception) {
                    "Chyba pri registrácii ($code)"
                }
                Log.e("REGISTER_ERROR", "HTTP $code: $errorBody")

            } catch (e: Exception) {
                errorMessage = "Nepodarilo sa pripojiť k serveru."
                Log.e("REGISTER_ERROR", "General Error: ${e.message}")
            } finally {
                isLoading = false
            }
        }
    }
}
