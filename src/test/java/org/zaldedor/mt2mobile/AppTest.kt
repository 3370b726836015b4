/*
 * Gives every app test a fresh run: before each test it clears the shared singletons, starts a
 * CompanyServer, runs the beforeLaunch hook and launches the app through AppHost with the
 * permissions from granted(); after each test it stops the app, then shuts the server. Subclasses
 * override the two hooks and use the wait, tab and login helpers.
 */
package org.zaldedor.mt2mobile

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.AppHost
import stubs.CompanyServer

/** Starts the app against the company server's stand-in, as the README's start does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var server: CompanyServer
    lateinit var app: AppHost.Running

    @Before
    fun startApp() {
        // The singletons outlive a test, so an earlier test's data would otherwise show on screen.
        NewsSingleton.latestNews = null
        ShiftSingleton.shiftData = emptyList()
        UserProfileSingleton.userProfile = null
        UserProfilesSingleton.userProfiles = emptyMap()
        UserProfilesSingleton.defaultProfile = null
        server = CompanyServer().start()
        // Runs with the server up but the app not yet started, so a subclass can seed what the app
        // reads at launch.
        beforeLaunch()
        app = AppHost.launch(server, granted())
    }

    open fun beforeLaunch() {}

    open fun granted() = AppHost.INSTALL_TIME_PERMISSIONS

    @After
    fun stopApp() {
        app.stop()
        server.shutdown()
    }

    /**
     * Polls for up to ten seconds and idles the main looper on each poll, so work posted to the
     * main thread runs between checks.
     */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun openTab(title: String) = compose.onNodeWithText(title).performScrollTo().performClick()

    fun logIn(password: String = "parol123") {
        waitForText("Войти")
        // Typing waits until the server has received READY as well as until the form is shown.
        waitFor { server.received.contains("READY") }
        compose.onNodeWithText("Клиент").performTextInput("demo")
        compose.onNodeWithText("Логин").performTextInput("ivanov")
        compose.onNodeWithText("Пароль").performTextInput(password)
        compose.onNodeWithText("Войти").performClick()
    }
}
