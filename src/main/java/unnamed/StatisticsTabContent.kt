/*
 * Counts the shifts held in ShiftSingleton and adds up their pay.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.zaldedor.mt2mobile.ShiftSingleton

/**
 * "Статистика" tab: how many shifts there are and what they pay in all.
 */
@Composable
fun StatisticsTabContent(onSendMessage: (String) -> Unit) {
    val shifts = ShiftSingleton.shiftData
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Смен: ${shifts.size}")
        // Pay that does not parse as a number adds 0.0; "1200" and "1500.5" sum to 2700.5, and an
        // empty list prints 0.0.
        Text("Оплата за смены: ${shifts.sumOf { it.payToShift.toDoubleOrNull() ?: 0.0 }}")
    }
}
