/*
 * Base for the UI tests. Before anything else, each test gets the in-memory keystore provider and
 * a freshly seeded Shop. It then launches MainActivity on demand and drives it by visible text
 * through the Compose rule. Helpers create accounts through the app's own API client, and the
 * scenario is closed after each test.
 */
package eu.telrelin.app

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import eu.telrelin.app.data.local.SessionManager
import eu.telrelin.app.data.model.LoginRequest
import eu.telrelin.app.data.model.RegisterRequest
import eu.telrelin.app.data.model.User
import eu.telrelin.app.data.remote.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.AndroidKeyStoreStub
import stubs.Shop

/** Runs MainActivity against a newly seeded stand-in shop. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ShopTest {
    /**
     * The rule is empty because it attaches to whatever activity ActivityScenario launches, which
     * lets tests seed data before launch.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Each read builds a new SessionManager from the application context.
     */
    val session get() = SessionManager(ApplicationProvider.getApplicationContext())

    @Before fun openShop() {
        // This must come before any SessionManager is built, as install's note requires.
        AndroidKeyStoreStub.install()
        Shop.open()
    }

    /** Registers an account through the app's own API, with the password "heslo123". */
    fun signUp(cardKey: String, email: String) = runBlocking {
        NetworkModule.apiService.register(RegisterRequest(cardKey, "Jana Nováková", email, "heslo123"))
    }

    /** Registers an account and returns its user as the shop sends it at login. */
    fun account(cardKey: String, email: String): User {
        signUp(cardKey, email)
        // Logs in with the fixed password, so the returned user carries the id and card fields the
        // shop assigns.
        return runBlocking { NetworkModule.apiService.login(LoginRequest(email, "heslo123")).user }
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    fun launch() {
        // Seed the session first: the starting route is chosen from it when the activity first
        // composes.
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After fun close() {
        scenario?.close()
    }

    /** Waits until the text shows and no spinner does: the screen's calls have all come back. */
    fun waitFor(text: String) = compose.waitUntil(5000) {
        // Gives up after 5000 ms and fails the test. The spinner check stops a match on stale text
        // from passing while calls are still running.
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() &&
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
    }

    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Clicks a node of a scrolling screen, once it is scrolled into view. */
    fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
}
