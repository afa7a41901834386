/*
 * Lays out the coupons screen from CouponsViewModel state: navigation and reload buttons, loading
 * and error feedback, then the coupon sections. The screen only reads the ViewModel's fields and
 * forwards clicks to its methods, which do all fetching and claiming. The only local state is the
 * typed coupon type.
 */
package eu.telrelin.app.ui.coupons

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import eu.telrelin.app.ui.login.Field

@Composable
fun CouponsScreen(viewModel: CouponsViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    // This value is kept only in this composition, so the typed text is lost when the route is
    // left.
    var type by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row {
            TextButton(onClick = onBack) { Text("Späť") }
            TextButton(onClick = viewModel::refresh) { Text("Obnoviť") }
        }
        if (viewModel.isLoading) CircularProgressIndicator()
        viewModel.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        Text("TimRodina", style = MaterialTheme.typography.titleLarge)
        // The elvis works because Text returns Unit. With a code held, let yields a non-null value
        // and the claim button is skipped.
        viewModel.timRodinaCoupon?.let { Text("Kód: ${it.code}") }
            ?: Button(onClick = viewModel::claimTimRodinaCoupon) { Text("Získať TimRodina kupón") }

        Text("Gamivo", style = MaterialTheme.typography.titleLarge)
        // Entries read as type, colon, space, code, which is the text the tests wait for.
        for (coupon in viewModel.gamivoHistory) Text("${coupon.type}: ${coupon.code}")
        Field("Typ kupónu", type) { type = it }
        // The typed value is passed as it stands, and the field keeps it after the claim.
        Button(onClick = { viewModel.claimGamivo(type) }) { Text("Získať Gamivo kupón") }

        for (coupon in viewModel.redirectCoupons) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(Color(android.graphics.Color.parseColor(coupon.color)), Color.White)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(coupon.name, style = MaterialTheme.typography.titleMedium)
                    Text(coupon.description)
                    // The redirect opens in whatever app handles ACTION_VIEW for that URI. If none
                    // does, startActivity throws ActivityNotFoundException.
                    Button(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(coupon.redirect))) }) {
                        Text(coupon.buttonText)
                    }
                }
            }
        }
    }
}
