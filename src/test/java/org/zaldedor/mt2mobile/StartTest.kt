package org.zaldedor.mt2mobile

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheLoginForm() {
        compose.waitUntil(5000) { compose.onAllNodesWithText("Войти").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Войти").assertExists()
        compose.onNodeWithText("Клиент").assertExists()
    }
}
