package org.zaldedor.mt2mobile

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    @Test
    fun logInShowsTheMainInterfaceAndSavesTheAuthMessage() {
        logIn()
        waitForText("Главное")
        assertEquals("Авторизация успешна", ShadowToast.getTextOfLatestToast())
        val saved = app.activity.get().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).getString("authMessage", "")
        assertEquals("ivanov", JSONObject(saved!!).getString("username"))
        openTab("Настройки")
        waitForText("Логин: ivanov")
        compose.onNodeWithText("Карта: 0000 0000 0000 0007").assertExists()
    }

    @Test
    fun wrongPasswordLeavesTheFormUp() {
        logIn(password = "wrong")
        waitFor { server.received.any { it.contains("authWithLogin") } }
        Thread.sleep(500)
        waitForText("Войти")
        compose.onNodeWithText("Войти").assertExists()
        compose.onNodeWithText("Главное").assertDoesNotExist()
    }
}
