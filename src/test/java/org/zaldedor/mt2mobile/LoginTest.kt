/*
 * Drives the login form with AppTest's helpers: the right password must open the main tabs, show
 * the success toast, store the auth message and fill the settings tab, and a wrong one must leave
 * the form up.
 */
package org.zaldedor.mt2mobile

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    @Test
    fun logInShowsTheMainInterfaceAndSavesTheAuthMessage() {
        logIn()
        waitForText("Главное")
        assertEquals("Авторизация успешна", ShadowToast.getTextOfLatestToast())
        // The stored message is JSON under authMessage in authPrefs; with the empty default the
        // JSON parse below would fail.
        val saved = app.activity.get().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).getString("authMessage", "")
        assertEquals("ivanov", JSONObject(saved!!).getString("username"))
        openTab("Настройки")
        waitForText("Логин: ivanov")
        compose.onNodeWithText("Карта: 0000 0000 0000 0007").assertExists()
        // Neither the password sent nor the card and SIP password received reach the device log.
        assertTrue(ShadowLog.getLogs().none { log -> listOf("parol123", "0000 0000 0000 0007", "sip-pass-7").any { it in log.msg } })
    }

    @Test
    fun wrongPasswordLeavesTheFormUp() {
        logIn(password = "wrong")
        waitFor { server.received.any { it.contains("authWithLogin") } }
        // The form is already up, so waitForText alone would pass at once; the pause gives a reply
        // time to change the screen.
        Thread.sleep(500)
        waitForText("Войти")
        compose.onNodeWithText("Войти").assertExists()
        compose.onNodeWithText("Главное").assertDoesNotExist()
    }
}
