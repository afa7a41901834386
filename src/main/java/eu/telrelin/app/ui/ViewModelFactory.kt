/*
 * Builds the app's view models by testing the requested class against each known type in turn.
 * Every one except RegisterViewModel receives the shared SessionManager.
 */
package eu.telrelin.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import eu.telrelin.app.data.local.SessionManager
import eu.telrelin.app.ui.coupons.CouponsViewModel
import eu.telrelin.app.ui.dashboard.DashboardViewModel
import eu.telrelin.app.ui.login.LoginViewModel
import eu.telrelin.app.ui.login.RegisterViewModel

class ViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    /**
     * The unchecked casts hold because each branch builds exactly the class it tested for. Any
     * other class throws IllegalArgumentException naming it.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                LoginViewModel(sessionManager) as T
            }
            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> {
                RegisterViewModel() as T
            }
            modelClass.isAssignableFrom(DashboardViewModel::class.java) -> {
                DashboardViewModel(sessionManager) as T
            }
            modelClass.isAssignableFrom(CouponsViewModel::class.java) -> {
                CouponsViewModel(sessionManager) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
