/*
 * Each test logs in through AppTest, apart from the back test, which stays on the form, then acts
 * on the screen and checks the selected tab, the started activity, the dialogs Robolectric records
 * or the JSON the server received.
 */
package org.zaldedor.mt2mobile

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Navigation, the survey page, the add-shift pickers and back, after a login. */
class ScreensTest : AppTest() {
    private fun loggedIn() {
        logIn()
        waitForText("Главное")
    }

    /**
     * Swipes across the whole root, then waits for the pager to settle.
     */
    private fun swipe(left: Boolean) {
        compose.onRoot().performTouchInput { if (left) swipeLeft() else swipeRight() }
        compose.waitForIdle()
    }

    @Test
    fun tabsSwipesAndTheSideMenuOpenTheirTabs() {
        loggedIn()
        openTab("Смены")
        waitForText("Список смен")

        openTab("Главное")
        // Swipes stop at the ends: right on Главное stays put, left moves to Чаты, left on
        // Настройки stays put and right from it reaches Статистика.
        swipe(left = false)
        compose.onNodeWithText("Главное").assertIsSelected()
        swipe(left = true)
        compose.onNodeWithText("Чаты").assertIsSelected()
        openTab("Настройки")
        swipe(left = true)
        compose.onNodeWithText("Настройки").assertIsSelected()
        swipe(left = false)
        compose.onNodeWithText("Статистика").assertIsSelected()

        // Each pair is a side-menu entry and the tab it must select.
        listOf("записаться на смену" to "Смены", "Статистика" to "Статистика", "Настройки" to "Настройки", "Главная" to "Главное")
            .forEach { (entry, tab) ->
                compose.onNodeWithContentDescription("Menu").performClick()
                waitForText("записаться на смену")
                // The entry text can also be a tab title, e.g. Статистика, so the last matching
                // node, the menu's, is clicked.
                compose.onAllNodesWithText(entry).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
                compose.onNodeWithText(tab).assertIsSelected()
                // The menu must be closed before the next round opens it again.
                waitFor { compose.onAllNodesWithText("записаться на смену").fetchSemanticsNodes().isEmpty() }
            }
    }

    @Test
    fun startSurveyOpensTheChosenProfilesSurveyPage() {
        loggedIn()
        // Waits until the default profile's data is on screen before starting its survey.
        waitForText("Логин: anketa_a")
        compose.onNodeWithText("Начать опрос").performClick()
        val intent = shadowOf(app.activity.get()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        // Robolectric only records the started intent, so the test builds WebViewActivity from it
        // to see what it loads.
        val survey = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // setContentView put the WebView as the first child of the content frame.
        val webView = survey.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals("http://127.0.0.1/survey/a", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    private inline fun <reified T : AlertDialog> pick(row: String, set: T.() -> Unit) {
        // A cancelled picker opens again from its row.
        compose.onNodeWithText(row, substring = true).performClick()
        compose.waitForIdle()
        val cancelled = ShadowDialog.getLatestDialog().apply { cancel() }
        ShadowLooper.idleMainLooper()
        compose.onNodeWithText(row, substring = true).performClick()
        compose.waitForIdle()
        val dialog = ShadowDialog.getLatestDialog() as T
        // A new dialog object shows the row built a fresh picker instead of reshowing the
        // cancelled one.
        assertNotSame(cancelled, dialog)
        dialog.set()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirmed value reach its row before the next pick.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun addShiftPickersFillTheRowsAndTheMessage() {
        loggedIn()
        openTab("Смены")
        compose.onNodeWithText("Добавить смену").performClick()
        pick<DatePickerDialog>("Дата:") { updateDate(2027, 0, 15) }
        pick<TimePickerDialog>("Начало смены:") { updateTime(8, 30) }
        pick<TimePickerDialog>("Конец смены:") { updateTime(17, 45) }
        waitForText("Дата: 2027-01-15")
        // The rows show times with seconds, e.g. 08:30:00, while the addShift message carries
        // 2027-01-15, 08:30 and 17:45.
        compose.onNodeWithText("Начало смены: 08:30:00").assertExists()
        compose.onNodeWithText("Конец смены: 17:45:00").assertExists()
        compose.onNodeWithText("Добавить").performClick()
        waitFor { server.received.any { it.contains("addShift") } }
        val sent = JSONObject(server.received.last { it.contains("addShift") })
        assertEquals(listOf("2027-01-15", "08:30", "17:45"), listOf("date_shift", "start_shift", "stop_shift").map(sent::getString))
    }

    @Test
    fun backSendsTheAppToTheBackground() {
        waitForText("Войти")
        // Back on the login form must move the task to the background.
        app.activity.get().onBackPressed()
        assertTrue(shadowOf(app.activity.get()).isTaskMovedToBack)
    }
}
