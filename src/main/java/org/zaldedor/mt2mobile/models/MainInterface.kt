/*
 * Shows the app's main screen: a top bar, a row of five tabs, the content for the selected tab and
 * a side menu drawn over everything. One remembered tab index controls which content is shown. Tab
 * clicks, horizontal swipes on the content area and picks in the side menu all write to that
 * index. The caller's onSendMessage is passed unchanged to every tab's content.
 */
package org.zaldedor.mt2mobile.models

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import unnamed.MessengerTabContent
import unnamed.NewsTabContent
import unnamed.SettingsTabContent
import unnamed.ShiftTabContent
import unnamed.StatisticsTabContent

import kotlinx.coroutines.launch

@Composable
fun MainInterface(onSendMessage: (String) -> Unit) {
    var selectedTabIndex by remember { mutableStateOf(0) }
    // The order of these titles must match the branches of the when below, because the same index
    // (0 to 4) picks both the highlighted tab and the content.
    val tabTitles = listOf("Главное", "Чаты", "Смены", "Статистика", "Настройки")
    val coroutineScope = rememberCoroutineScope()
    // Adds up the drag deltas of a single gesture, so the drag end can compare the total distance
    // against the threshold; it is reset to zero after every drag.
    var swipeOffset by remember { mutableStateOf(0f) }
    var isMenuOpen by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().zIndex(0f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Top bar
            TopAppBar(
                title = { Text("LanioBot") },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                navigationIcon = {
                    IconButton(onClick = { isMenuOpen = !isMenuOpen }) {
                        Icon(Icons.Filled.Menu, contentDescription = "Menu")
                    }
                },
                backgroundColor = Color.Gray,
                contentColor = Color.White
            )

            // Scrollable tab row
            ScrollableTabRow(
                selectedTabIndex = selectedTabIndex,
                modifier = Modifier.fillMaxWidth().height(35.dp),
                backgroundColor = Color.Transparent,
                edgePadding = 0.dp
            ) {
                // The selected flag compares each position with the shared index, so exactly one
                // tab is highlighted.
                tabTitles.forEachIndexed { index, title ->
                    ScrollableTabItem(title, selectedTabIndex == index) { selectedTabIndex = index }
                }
            }

            // Content area with swipe detection
            Box(modifier = Modifier.weight(1f).fillMaxSize().pointerInput(Unit) {
                // Consuming each change marks the drag as handled, so the pixels are counted here
                // as the swipe total.
                detectHorizontalDragGestures(
                    onHorizontalDrag = { change, dragAmount -> swipeOffset += dragAmount; change.consume() },
                    onDragEnd = {
                        when {
                            // A net drag right of more than 100 pixels, for example +150, moves to
                            // the previous tab; from index 0 the clamp keeps it at 0.
                            swipeOffset > 100f -> coroutineScope.launch {
                                selectedTabIndex = (selectedTabIndex - 1).coerceAtLeast(0)
                            }

                            // A net drag left past -100 moves to the next tab, clamped to the last
                            // index (4), so swiping left on the last tab does nothing.
                            swipeOffset < -100f -> coroutineScope.launch {
                                selectedTabIndex =
                                    (selectedTabIndex + 1).coerceAtMost(tabTitles.size - 1)
                            }
                        }
                        swipeOffset = 0f
                    }
                )
            }, contentAlignment = Alignment.TopStart) {
                // There is no else branch, so an index outside 0 to 4 would leave the content area
                // empty.
                when (selectedTabIndex) {
                    0 -> NewsTabContent(onSendMessage)
                    1 -> MessengerTabContent(onSendMessage)
                    2 -> ShiftTabContent(onSendMessage)
                    3 -> StatisticsTabContent(onSendMessage)
                    4 -> SettingsTabContent(onSendMessage)
                }
            }
        }

        // Placed after the Column inside the Box, so it is drawn on top of the screen; choosing a
        // tab there also closes the menu.
        SideMenu(
            isMenuOpen = isMenuOpen, onMenuToggle = { isMenuOpen = !isMenuOpen }, onTabSelect = { index ->
                selectedTabIndex = index
                isMenuOpen = false
            })
    }
}
