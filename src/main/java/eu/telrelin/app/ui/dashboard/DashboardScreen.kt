/*
 * Shows the signed-in user's card, errors, loading state, a card-renewal field, theme chips and
 * links to coupons and logout, all read from DashboardViewModel. On entry it asks the ViewModel to
 * refresh and hands it the logout callback, so the ViewModel can leave the screen itself. A second
 * effect turns a wallet URL set by the ViewModel into an outside view intent.
 */
package eu.telrelin.app.ui.dashboard

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import eu.telrelin.app.ui.login.Field

@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel, currentTheme: String, onThemeChange: (String) -> Unit,
    onLoggedOut: () -> Unit, onCoupons: () -> Unit
) {
    val context = LocalContext.current
    // The effect is keyed on Unit, so it runs once per visit. Because AppNavHost gives each visit
    // a new ViewModel, every visit starts with a fresh refresh.
    LaunchedEffect(Unit) { viewModel.refresh(onLoggedOut) }
    // The shop's saveUrl is opened once, by whatever app views it.
    LaunchedEffect(viewModel.walletUrl) {
        viewModel.walletUrl?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        // Clearing the URL re-keys the effect, which then runs with null and opens nothing. It
        // also lets a later identical URL change the key again.
        viewModel.walletUrl = null
    }
    var newCardKey by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        viewModel.user?.let { DigitalCard(it, onWalletClick = viewModel::addToWallet) }
        viewModel.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (viewModel.isLoading) CircularProgressIndicator()
        Field("Nový kľúč karty", newCardKey) { newCardKey = it }
        Button(onClick = { viewModel.renewCard(newCardKey) }) { Text("Obnoviť kartu") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for ((theme, label) in listOf("light" to "Svetlá", "dark" to "Tmavá", "system" to "Podľa systému")) {
                // A chip is selected when currentTheme equals its key. Saving the choice is left
                // to onThemeChange.
                FilterChip(selected = currentTheme == theme, onClick = { onThemeChange(theme) }, label = { Text(label) })
            }
        }
        Button(onClick = onCoupons) { Text("Kupóny") }
        OutlinedButton(onClick = { viewModel.logout(onLoggedOut) }) { Text("Odhlásiť sa") }
    }
}
