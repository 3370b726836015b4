/*
 * Draws one Material tab labelled with title; the caller decides which tab is selected and what a
 * click does, and the selected label is black, the others gray.
 */
package org.zaldedor.mt2mobile.models

import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ScrollableTabItem(title: String, selected: Boolean, onClick: () -> Unit) {
    Tab(
        selected = selected,
        onClick = onClick,
        text = { Text(title) },
        selectedContentColor = Color.Black,
        unselectedContentColor = Color.Gray
    )
}
