/*
 * Checks the coupons screen against the Shop server: claiming the held coupon, listing typed
 * coupons, and opening a redirect coupon's link. Each test signs up one account, stores its user,
 * and reaches the screen through the dashboard.
 */
package eu.telrelin.app

import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import eu.telrelin.app.data.model.ClaimCouponRequest
import eu.telrelin.app.data.remote.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CouponsTest : ShopTest() {
    private var userId = 0

    @Before fun storeUser() {
        val user = account("SK4211234567890S", "jana@skola.sk")
        userId = user.id
        session.saveUser(user)
    }

    private fun openCoupons(timRodinaHeld: Boolean) {
        // Claiming through the API before launch means the screen's first load already finds a
        // held coupon.
        if (timRodinaHeld) runBlocking { NetworkModule.apiService.claimTimRodinaCoupon(ClaimCouponRequest(userId)) }
        launch()
        waitFor("Jana Nováková")
        tap("Kupóny")
        waitFor("TimRodina")
    }

    @Test fun claimingTimRodinaShowsCodeInsteadOfButton() {
        openCoupons(timRodinaHeld = false)
        // With no coupon held, the shop answers the coupon fetch with 404, which the screen shows
        // as a load error.
        waitFor("Chyba pri načítavaní kupónov: HTTP 404")
        tap("Získať TimRodina kupón")
        waitFor("Kód: TR-")
        compose.onNodeWithText("Získať TimRodina kupón").assertDoesNotExist()
    }

    @Test fun claimedGamivoCouponsAreListed() {
        openCoupons(timRodinaHeld = true)
        type("Typ kupónu", "steam")
        tap("Získať Gamivo kupón")
        waitFor("steam: GV-")
        type("Typ kupónu", "xbox")
        tap("Získať Gamivo kupón")
        waitFor("xbox: GV-")
        compose.onNodeWithText("steam: GV-", substring = true).assertExists()
    }

    @Test fun redirectCouponButtonOpensItsLink() {
        openCoupons(timRodinaHeld = true)
        waitFor("Druhá káva v kaviarni zadarmo")
        tap("Ku káve")
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // Robolectric records the started intent instead of running it, so its data string can be
        // checked here.
        assertEquals("https://kaviaren.example/karta", app.nextStartedActivity.dataString)
    }
}
