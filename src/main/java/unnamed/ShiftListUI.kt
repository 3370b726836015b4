/*
 * Shows a scrollable table of the shifts held in ShiftSingleton, with an add button placed over
 * its bottom-right corner. ShiftListUI draws the title and header, then one ShiftRow per shift.
 * Each row's two buttons pass that row's Shift to the edit or cancel callback given by the caller.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.zaldedor.mt2mobile.ShiftSingleton
import org.zaldedor.mt2mobile.models.Shift

@Composable
fun ShiftListUI(
    onAddShiftClick: () -> Unit,
    onEditClick: (Shift) -> Unit,
    onCancelClick: (Shift) -> Unit
) {
    // The rows come from the shared singleton, not from a parameter, so every caller shows the
    // same list.
    val shiftData = ShiftSingleton.shiftData

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The 64dp bottom padding leaves room for the last row to scroll clear of the overlaid
        // button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 64.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = "Список смен",
                style = MaterialTheme.typography.h6,
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
            )

            // The three header cells use weight 1f, like the three cells in ShiftRow, so the
            // columns line up; change both together.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.LightGray)
                    .padding(vertical = 8.dp)
            ) {
                Text(text = "Дата", modifier = Modifier.weight(1f))
                Text(text = "Статус", modifier = Modifier.weight(1f))
                Text(text = "Действия", modifier = Modifier.weight(1f))
            }

            // All rows are composed at once in a plain loop; an empty list shows only the title
            // and header.
            for (shift in shiftData) {
                ShiftRow(shift, onEditClick, onCancelClick)
            }
        }

        // This is declared after the Column inside the Box, so it is drawn on top of the list.
        Button(
            onClick = onAddShiftClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
        ) {
            Text("Добавить смену")
        }
    }
}

@Composable
fun ShiftRow(
    shift: Shift,
    onEditClick: (Shift) -> Unit,
    onCancelClick: (Shift) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        Text(text = shift.date_shift, modifier = Modifier.weight(1f))
        Text(text = shift.status, modifier = Modifier.weight(1f))
        // Each button's lambda captures this row's shift, so the callback gets the exact Shift
        // shown in the row.
        Column(modifier = Modifier.weight(1f)) {
            Button(
                onClick = { onEditClick(shift) },
                modifier = Modifier.padding(bottom = 4.dp)
            ) {
                Text("Перенести смену")
            }
            Button(
                onClick = { onCancelClick(shift) },
                modifier = Modifier.padding(top = 4.dp)
            ) {
                Text("Отменить смену")
            }
        }
    }
}
