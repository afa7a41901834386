/*
 * Wraps content in MaterialTheme with a default light or dark scheme whose primary colour is
 * TelrelinGreen.
 */
package eu.telrelin.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val TelrelinGreen = Color(0xFF1B8A4C)

@Composable
fun TelrelinTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme(primary = TelrelinGreen, onPrimary = Color.White) else lightColorScheme(primary = TelrelinGreen),
        content = content
    )
}
