/*
 * Chooses one of four screens from a route string held in composition state, and gives each screen
 * a ViewModel from one ViewModelFactory built over the session. The first route depends on whether
 * the session already holds a user. After that, the route changes only when a screen's callback
 * assigns it. Every route change makes a new ViewModelStoreOwner and clears the previous one's
 * store, so a screen's ViewModel lives exactly as long as that visit. The theme and its setter
 * pass through untouched to the dashboard.
 */
package eu.telrelin.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import eu.telrelin.app.data.local.SessionManager
import eu.telrelin.app.ui.ViewModelFactory
import eu.telrelin.app.ui.coupons.CouponsScreen
import eu.telrelin.app.ui.dashboard.DashboardScreen
import eu.telrelin.app.ui.login.LoginScreen
import eu.telrelin.app.ui.login.RegisterScreen

@Composable
fun AppNavHost(sessionManager: SessionManager, currentTheme: String, onThemeChange: (String) -> Unit) {
    val factory = remember { ViewModelFactory(sessionManager) }
    // The session is checked only at first composition; a later login moves the route through
    // onLoggedIn, not through this check.
    var route by remember { mutableStateOf(if (sessionManager.isLoggedIn()) "dashboard" else "login") }
    // Each visit of a route has its own ViewModels, cleared when it is left, so they start from the
    // session as it is then.
    val owner = remember(route) { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
    // The effect is keyed on owner. When route changes, the old store is cleared before the new
    // effect starts. It is cleared again when this host leaves composition.
    DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
    // The surface paints the theme's background behind every screen.
    Surface(Modifier.fillMaxSize()) {
        // viewModel() below resolves through this local, so each call lands in the current visit's
        // store, and recompositions within one visit get the same instance back.
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
            when (route) {
                "login" -> LoginScreen(viewModel(factory = factory), onLoggedIn = { route = "dashboard" }, onRegister = { route = "register" })
                "register" -> RegisterScreen(viewModel(factory = factory), onBack = { route = "login" })
                "dashboard" -> DashboardScreen(
                    viewModel(factory = factory), currentTheme, onThemeChange,
                    onLoggedOut = { route = "login" }, onCoupons = { route = "coupons" }
                )
                "coupons" -> CouponsScreen(viewModel(factory = factory), onBack = { route = "dashboard" })
            }
        }
    }
}
