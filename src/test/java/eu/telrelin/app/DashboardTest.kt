/*
 * Drives the dashboard against the Shop server, with a signed-up account's user already stored so
 * the app opens straight on it.
 */
package eu.telrelin.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import eu.telrelin.app.data.remote.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DashboardTest : ShopTest() {
    private fun openDashboard() {
        launch()
        waitFor("Jana Nováková")
    }

    @Before fun storeUser() = session.saveUser(account("SK4211234567890S", "jana@skola.sk"))

    @Test fun cardShowsFormattedNumberAndName() {
        openDashboard()
        waitFor("SK 421 12345 67890 S")
    }

    @Test fun zeroCardKeyShowsSuspendedLabel() {
        // An id the shop does not know: its 404 leaves the stored user shown.
        session.saveUser(session.getUser()!!.copy(id = 99, cardKey = "000000000000"))
        openDashboard()
        waitFor("SUSPENDOVANÁ KARTA")
    }

    @Test fun userReportedSuspendedIsLoggedOut() {
        signUp("SK4214567890123S", "eva@skola.sk")
        // Id 2 is this second sign-up: the shop numbers accounts from 1 in order, and storeUser
        // made the first.
        session.saveUser(runBlocking { NetworkModule.apiService.getUserStatus(2) })
        launch()
        waitFor("Prihlásiť sa")
        assertFalse(session.isLoggedIn())
    }

    @Test fun renewShowsNewCardOrError() {
        openDashboard()
        type("Nový kľúč karty", "SK4213456789012S")
        tap("Obnoviť kartu")
        waitFor("SK 421 34567 89012 S")
        type("Nový kľúč karty", "X")
        tap("Obnoviť kartu")
        // The shop has no card X, so renewal gets its 404 and the screen shows the HTTP code.
        waitFor("Chyba pri obnove karty: HTTP 404")
    }

    @Test fun walletOpensShopsSaveUrl() {
        openDashboard()
        click("Jana Nováková")
        compose.onNodeWithContentDescription("Pridať do Peňaženky").performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // The URL arrives only after the POST returns, so each round idles Compose until an intent
        // shows up.
        compose.waitUntil(5000) { compose.waitForIdle(); app.peekNextStartedActivity() != null }
        // Only the path is compared, because the shop builds the URL from the request's Host
        // header, whose port is picked when the server starts.
        assertEquals("/wallet/save/SK4211234567890S", app.nextStartedActivity.data?.path)
    }

    @Test fun darkThemeIsSavedAndKeptAcrossLogout() {
        openDashboard()
        tap("Tmavá")
        assertEquals("dark", session.getTheme())
        tap("Odhlásiť sa")
        waitFor("Prihlásiť sa")
        assertFalse(session.isLoggedIn())
        assertEquals("dark", session.getTheme())
    }
}
