/*
 * Seeds a saved auth message before launch and expects the app to log in with it without typing
 * and to leave it stored unchanged.
 */
package org.zaldedor.mt2mobile

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test

class ReauthTest : AppTest() {
    private val saved =
        """{"command":"authWithLogin","clientname":"demo","uagent":"mobile_mt_0.0.0.1b","username":"ivanov","password":"parol123"}"""

    private fun prefs() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("authPrefs", Context.MODE_PRIVATE)

    override fun beforeLaunch() {
        // commit writes synchronously, so the message is in place before AppHost launches the app.
        prefs().edit().putString("authMessage", saved).commit()
    }

    @Test
    fun savedAuthMessageLogsInWithoutTypingAndIsKeptForTheNextStart() {
        waitForText("Главное")
        openTab("Настройки")
        waitForText("Логин: ivanov")
        assertEquals(saved, prefs().getString("authMessage", null))
    }
}
