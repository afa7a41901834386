/*
 * Shows the registration form over RegisterViewModel's fields. Once registration succeeds, it
 * toasts the server's message and goes back to login.
 */
package eu.telrelin.app.ui.login

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun RegisterScreen(viewModel: RegisterViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    // The server's message outlives this screen as a toast.
    val onRegistered = {
        Toast.makeText(context, viewModel.successMessage, Toast.LENGTH_LONG).show()
        onBack()
    }
    Form(
        "Registrácia", viewModel.errorMessage, viewModel.isLoading,
        "Registrovať", { viewModel.register(onRegistered) }, "Späť na prihlásenie", onBack
    ) {
        Field("Kľúč karty", viewModel.cardKey) { viewModel.cardKey = it }
        Field("Celé meno", viewModel.fullname) { viewModel.fullname = it }
        Field("Email", viewModel.email) { viewModel.email = it }
        Field("Heslo", viewModel.password, password = true) { viewModel.password = it }
    }
}
