package eu.telrelin.app.ui.dashboard

import androidx.compose.runtime.Composable
import eu.telrelin.app.data.local.SessionManager

@Composable
fun DashboardScreen(sessionManager: SessionManager) {
    sessionManager.getUser()?.let { DigitalCard(it, onWalletClick = {}) }
}
