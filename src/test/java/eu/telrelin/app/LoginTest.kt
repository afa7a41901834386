/*
 * Runs the login and registration forms against the Shop server, checking where each outcome leads
 * and what the session, screen or toast then shows. Accounts made through ShopTest share one fixed
 * password, while register takes its own.
 */
package eu.telrelin.app

import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : ShopTest() {
    private fun logIn(email: String, password: String) {
        launch()
        type("Email", email)
        type("Heslo", password)
        // click is used rather than tap because the form column does not scroll.
        click("Prihlásiť sa")
    }

    private fun register(cardKey: String, email: String, password: String = "tajne") {
        launch()
        click("Registrácia")
        type("Kľúč karty", cardKey)
        type("Celé meno", "Peter Horváth")
        type("Email", email)
        type("Heslo", password)
        click("Registrovať")
    }

    @Test fun startWithoutStoredUserShowsLogin() {
        launch()
        compose.onNodeWithText("Prihlásiť sa").assertExists()
    }

    @Test fun startWithStoredUserOpensDashboard() {
        session.saveUser(account("SK4211234567890S", "jana@skola.sk"))
        launch()
        waitFor("Jana Nováková")
    }

    @Test fun goodLoginReachesDashboardAndStoresUser() {
        account("SK4211234567890S", "jana@skola.sk")
        // The shop matches email exactly, so this passes only if the app trims and lowercases the
        // email before sending it.
        logIn(" Jana@Skola.sk ", "heslo123")
        waitFor("Jana Nováková")
        assertEquals("jana@skola.sk", session.getUser()?.email)
    }

    @Test fun emptyFieldIsRefused() {
        logIn("jana@skola.sk", "")
        // The shop never sends this message, so it comes from the app's own check, which is
        // asserted right after the click without waiting.
        compose.onNodeWithText("Zadajte email a heslo.").assertExists()
    }

    @Test fun wrongPasswordIsRefused() {
        account("SK4211234567890S", "jana@skola.sk")
        logIn("jana@skola.sk", "zle")
        waitFor("Nesprávny email alebo heslo.")
    }

    @Test fun suspendedAccountShowsServersMessage() {
        // The test relies on this card being marked suspended in the seed data; the shop then
        // refuses login with 403 and the card's reason.
        signUp("SK4214567890123S", "jana@skola.sk")
        logIn("jana@skola.sk", "heslo123")
        waitFor("Karta bola nahlásená ako stratená.")
    }

    @Test fun goodRegistrationShowsMessageAndReturnsToLogin() {
        register("SK4212345678901S", "peter@skola.sk")
        waitFor("Prihlásiť sa")
        assertEquals("Účet pre peter@skola.sk bol vytvorený.", ShadowToast.getTextOfLatestToast())
    }

    @Test fun passwordWithSpacesLogsInAsRegistered() {
        // This passes as long as registration and login treat the password alike, since the shop
        // compares it exactly.
        register("SK4212345678901S", "peter@skola.sk", " tajne ")
        waitFor("Prihlásiť sa")
        type("Email", "peter@skola.sk")
        type("Heslo", " tajne ")
        click("Prihlásiť sa")
        waitFor("Peter Horváth")
    }

    @Test fun takenCardKeyShowsServersMessage() {
        // The key is already taken, so the shop's free-card check answers 409 with the message
        // asserted below.
        account("SK4212345678901S", "jana@skola.sk")
        register("SK4212345678901S", "peter@skola.sk")
        waitFor("Karta SK4212345678901S je už zaregistrovaná.")
    }
}
