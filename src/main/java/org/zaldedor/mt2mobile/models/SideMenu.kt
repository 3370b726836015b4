/*
 * Draws a left-side drawer whose visibility comes only from the caller's isMenuOpen flag, so the
 * composable keeps no state of its own. Opening slides the panel in from off-screen left, and
 * closing slides it back out. Taps on the panel report through onMenuToggle, and each entry
 * reports a fixed tab index through onTabSelect, so the caller updates isMenuOpen and switches
 * tabs.
 */
package org.zaldedor.mt2mobile.models

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

@Composable
fun SideMenu(
    isMenuOpen: Boolean,
    onMenuToggle: () -> Unit,  // Функция переключения меню
    onTabSelect: (Int) -> Unit // Функция выбора вкладки
) {
    // The offset lambdas receive the panel's full width, so -it starts and ends the panel exactly
    // one width past the left edge.
    AnimatedVisibility(
        visible = isMenuOpen,
        enter = slideInHorizontally(initialOffsetX = { -it }),  // Движение слева
        exit = slideOutHorizontally(targetOffsetX = { -it })    // Скрытие влево
    ) {
        // Padding is applied before background, so the top 40 dp of the 280 dp strip stays
        // unpainted.
        Box(
            modifier = Modifier
                .fillMaxHeight()            // Высота на весь экран
                .width(280.dp)            // Ширина бокового меню
                .padding(top = 40.dp) // Отступ от верхнего края
                .background(Color.LightGray) // Цвет фона
                .clip(RoundedCornerShape(topEnd = 16.dp, bottomEnd = 16.dp)) // Закругленные углы
                .pointerInput(Unit) {
                    // Only this handler calls onMenuToggle. The entries below call onTabSelect
                    // alone, so closing the menu after a selection is up to the caller.
                    detectTapGestures(onTap = { onMenuToggle() })  // Закрытие при нажатии
                }
                .animateContentSize()
                .zIndex(1f)
        ) {
            // The two padding calls stack: 16 dp on every side plus 30 dp more on top, so content
            // starts 46 dp inside the box's top edge.
            Column(
                modifier = Modifier
                    .padding(16.dp) // Внутренние отступы
                    .padding(top = 30.dp), // Отступ от верхнего края
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(16.dp)) // Отступ сверху
                // Items pass the caller's tab indices: 0 Главное, 2 Смены, 3 Статистика, 4 Настройки.
                Text(
                    "Главная", modifier = Modifier.clickable { onTabSelect(0) }
                )
                // spacedBy also adds 8 dp on each side of this spacer, so consecutive entries sit
                // 8 + 6 + 8 = 22 dp apart.
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    "записаться на смену",
                    modifier = Modifier.clickable { onTabSelect(2) }
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    "Статистика", modifier = Modifier.clickable { onTabSelect(3) }
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    "Настройки", modifier = Modifier.clickable { onTabSelect(4) }
                )
                // With the 8 dp spacedBy gap before it, this leaves 24 dp below the last entry.
                Spacer(modifier = Modifier.height(16.dp)) // Отступ снизу
            }
        }
    }
}
