/*
 * Starts the app through the shared test base and checks its first screen and connection: the
 * login texts appear, the server receives READY, the activity holds a service, it started
 * WebSocketService, and that service runs in the foreground.
 */
package org.zaldedor.mt2mobile

import android.app.Notification
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun startShowsTheLoginFormAndConnects() {
        waitForText("Войти")
        compose.onNodeWithText("Клиент").assertExists()
        waitFor { server.received.contains("READY") }
        assertNotNull(app.activity.get().webSocketService)
        // Robolectric's nextStartedService removes the intent it returns, so a second read would
        // see the next start or null.
        val started = shadowOf(app.activity.get()).nextStartedService
        assertEquals(WebSocketService::class.java.name, started.component?.className)
        val ongoing = shadowOf(app.service.get()).lastForegroundNotification
        assertEquals("WebSocket Service Running", ongoing.extras.getString(Notification.EXTRA_TITLE))
    }
}
