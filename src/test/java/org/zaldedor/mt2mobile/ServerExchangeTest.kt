/*
 * Logs in against CompanyServer and checks each exchange from both ends: what the server received
 * or sent and what the screen, toasts, notifications and sound pool show. rows counts how many
 * nodes carry a text, which the shift test uses to follow adds, moves and cancels.
 */
package org.zaldedor.mt2mobile

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.media.SoundPool
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.AppHost

/** What the app exchanges with the server, each against the company server's stand-in after a login. */
class ServerExchangeTest : AppTest() {
    private fun rows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun newsIsNotifiedWithSoundAndShownOnTheMainTab() {
        logIn()
        waitForText("Запись на смены 31 декабря открыта до пятницы.")
        compose.onNodeWithText("График на праздники").assertExists()
        compose.onNodeWithText("Мария Петрова").assertExists()
        val manager = app.service.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // soundPool is private in SoundManager, so reflection reads it to ask the shadow whether
        // the notification sound played.
        val pool = SoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundManager)
        // The service notifies, then plays the sound, on the socket's thread after the news reaches the screen.
        waitFor {
            shadowOf(manager).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "MT Новости" } &&
                shadowOf(pool as SoundPool).wasResourcePlayed(R.raw.notification_sound)
        }
        // single also proves the news was notified just once.
        val news = shadowOf(manager).allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "MT Новости" }
        assertEquals("Запись на смены 31 декабря открыта до пятницы.", news.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun profilesAreListedAndTheChosenOneShowsItsSurveyLogin() {
        logIn()
        waitForText("Логин: anketa_a")
        // Picks Опрос А, then Опрос Б; only the second profile's login and password must show.
        compose.onNodeWithText("Опрос А").performClick()
        compose.onNodeWithText("Опрос Б").performClick()
        waitForText("Логин: anketa_b")
        compose.onNodeWithText("Пароль: pass_b").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shiftsAreListedAddedMovedAndCancelled() {
        logIn()
        waitForText("Главное")
        openTab("Смены")
        waitForText("2026-12-20")
        compose.onNodeWithText("2026-12-21").assertExists()

        compose.onNodeWithText("Добавить смену").performClick()
        // Adding with the form's untouched values books today's date, so the list grows from two
        // shifts to three.
        compose.onNodeWithText("Добавить").performClick()
        waitForText(LocalDate.now().toString())
        assertEquals(3, rows("Отменить смену"))

        compose.onAllNodesWithText("Перенести смену")[0].performClick()
        // hasSetTextAction picks the dialog's editable date field, not the row text with the same
        // date.
        compose.onNode(hasSetTextAction() and hasText("2026-12-20")).performTextReplacement("2026-12-27")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("2026-12-27")
        // The old date must leave the list, not just gain a moved copy.
        assertEquals(0, rows("2026-12-20"))

        // The first row is now the moved 2026-12-27 shift; cancelling it leaves two.
        compose.onAllNodesWithText("Отменить смену")[0].assertIsDisplayed().performClick()
        waitFor { rows("2026-12-27") == 0 }
        assertEquals(2, rows("Отменить смену"))
    }

    @Test
    fun statisticsCountTheShiftsAndSumTheirPay() {
        logIn()
        waitForText("Главное")
        openTab("Статистика")
        waitForText("Смен: 2")
        // The server's two shifts pay 2700.5 together.
        compose.onNodeWithText("Оплата за смены: 2700.5").assertExists()
    }

    @Test
    fun chatTextReachesTheServer() {
        logIn()
        waitForText("Главное")
        openTab("Чаты")
        compose.onNodeWithText("Отправить").assertExists()
        // The chat tab has one editable field, the draft.
        compose.onNode(hasSetTextAction()).performTextInput("Выйду завтра")
        compose.onNodeWithText("Отправить").performClick()
        // The server must record the text as a chat message, and the tab must list it too.
        waitFor { server.chatMessages.contains("Выйду завтра") }
        waitForText("Выйду завтра")
    }

    @Test
    fun aMessageThatIsNotJsonOrHasNoCommandEndsInTheErrorToast() {
        waitForText("Войти")
        waitFor { server.received.contains("READY") }
        // No login is needed; each malformed message must end in its own error toast.
        server.sendToAll("not json")
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Error: Error parsing message") == true }
        server.sendToAll("""{"message":{}}""")
        waitFor { ShadowToast.getTextOfLatestToast() == "Error: No 'command' key in JSON" }
    }

    @Test
    fun networkLossClosesTheConnectionAndItsReturnConnectsAgain() {
        waitFor { server.received.contains("READY") }
        val manager = app.service.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // AppHost sets what the network check reports, and the broadcast makes the app check
        // again, which must post a Network Lost notification.
        AppHost.reportNetwork(internet = false)
        app.service.get().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { shadowOf(manager).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Network Lost" } }
        // Restoring the network and broadcasting again must lead to a new connection.
        AppHost.reportNetwork(internet = true)
        app.service.get().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        // The client does not reopen a socket it closed itself, so a second READY is the receiver's.
        compose.waitUntil(4_000) { server.received.count { it == "READY" } >= 2 }
    }
}
