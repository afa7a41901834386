/*
 * Renders the login screen plus two composables shared with the other screens. Form is a centred
 * column holding caller-supplied fields, an error line, a submit button and a link. Field is a
 * one-line outlined text box. LoginScreen binds its fields straight to LoginViewModel and passes
 * login a callback, so the move to the dashboard happens only when the ViewModel calls it.
 */
package eu.telrelin.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun LoginScreen(viewModel: LoginViewModel, onLoggedIn: () -> Unit, onRegister: () -> Unit) {
    Form(
        "Prihlásenie", viewModel.errorMessage, viewModel.isLoading,
        "Prihlásiť sa", { viewModel.login(onLoggedIn) }, "Registrácia", onRegister
    ) {
        // Every keystroke is written into the ViewModel, which owns the text, and the field shows
        // it back on the next recomposition.
        Field("Email", viewModel.email) { viewModel.email = it }
        Field("Heslo", viewModel.password, password = true) { viewModel.password = it }
    }
}

/** A titled form: its fields, the error, the button (a spinner while loading) and a link. */
@Composable
fun Form(
    title: String, error: String?, loading: Boolean, button: String, onSubmit: () -> Unit,
    link: String, onLink: () -> Unit, fields: @Composable () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        fields()
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // While loading, the spinner takes the button's place, so the form cannot be submitted
        // twice.
        if (loading) CircularProgressIndicator() else Button(onClick = onSubmit) { Text(button) }
        TextButton(onClick = onLink) { Text(link) }
    }
}

@Composable
fun Field(label: String, value: String, password: Boolean = false, onChange: (String) -> Unit) {
    // With password = true the text is masked on screen but kept exactly as typed.
    OutlinedTextField(
        value, onChange, label = { Text(label) }, singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None
    )
}
