package org.zaldedor.mt2mobile

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Test

class ReauthTest : AppTest() {
    override fun beforeLaunch() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("authPrefs", Context.MODE_PRIVATE)
            .edit().putString(
                "authMessage",
                """{"command":"authWithLogin","clientname":"demo","uagent":"mobile_mt_0.0.0.1b","username":"ivanov","password":"parol123"}"""
            ).commit()
    }

    @Test
    fun savedAuthMessageLogsInWithoutTyping() {
        waitForText("Главное")
        openTab("Настройки")
        waitForText("Логин: ivanov")
    }
}
