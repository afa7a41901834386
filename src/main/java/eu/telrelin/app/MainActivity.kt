/*
 * Starts the Compose UI, reading the stored theme preference from SessionManager once and keeping
 * it in remembered state. It picks dark or light colors from that value, then hands the session
 * and a theme callback to AppNavHost. The callback saves the new value before updating state, so
 * the next launch starts with it.
 */
package eu.telrelin.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import eu.telrelin.app.data.local.SessionManager
import eu.telrelin.app.ui.theme.TelrelinTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One SessionManager serves both theme reads and theme writes and is passed down to
        // navigation.
        val sessionManager = SessionManager(this)

        setContent {
            var themePref by remember { mutableStateOf(sessionManager.getTheme()) }

            // Any value other than "light" or "dark" follows the system setting
            val isDark = when(themePref) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }

            TelrelinTheme(darkTheme = isDark) {
                AppNavHost(
                    sessionManager = sessionManager,
                    currentTheme = themePref,
                    onThemeChange = { newTheme ->
                        sessionManager.saveTheme(newTheme)
                        themePref = newTheme
                    }
                )
            }
        }
    }
}
