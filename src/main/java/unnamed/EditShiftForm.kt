/*
 * Keeps editable copies of a shift's date, start, stop and comment in local Compose state, seeded
 * from the shift on first composition. Saving turns the whole shift into one JSON string, with
 * those four fields taken from the state and every other field copied unchanged, hands it to
 * onSubmit and then calls onDismiss. Cancel and taps outside the dialog only call onDismiss, so
 * nothing is sent.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject
import org.zaldedor.mt2mobile.models.Shift

/**
 * Dialog for moving a shift: save passes the shift as an "editShift" command with the new date,
 * times and comment.
 */
@Composable
fun EditShiftForm(
    shift: Shift,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // remember has no key here, so if the dialog stays in composition while shift changes, the
    // fields keep the old shift's values; the dialog has to leave composition and come back to be
    // reseeded.
    var dateShift by remember { mutableStateOf(shift.date_shift) }
    var startShift by remember { mutableStateOf(shift.start_shift) }
    var stopShift by remember { mutableStateOf(shift.stop_shift) }
    var comment by remember { mutableStateOf(shift.comment) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                val updatedShift = JSONObject().apply {
                    put("command", "editShift")
                    put("id", shift.id)
                    put("Client", shift.Client)
                    put("user_id", shift.user_id)
                    put("shift_id", shift.shift_id)
                    put("name", shift.name)
                    put("booking_time", shift.booking_time)
                    put("status", shift.status)
                    // The four values are read at click time and go out exactly as typed, e.g.
                    // "2026-12-27"; nothing here checks their format.
                    put("date_shift", dateShift)
                    put("start_shift", startShift)
                    put("stop_shift", stopShift)
                    put("author", shift.author)
                    put("payToShift", shift.payToShift)
                    put("comment", comment)
                }.toString()
                onSubmit(updatedShift)
                onDismiss()
            }) {
                Text("Сохранить")
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                Text("Отмена")
            }
        },
        title = {
            Text("Перенос смены")
        },
        text = {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each field writes its text straight into its state, which recomposes the dialog
                // and is what the save button reads.
                TextField(value = dateShift, onValueChange = { dateShift = it }, label = { Text("Дата") })
                TextField(value = startShift, onValueChange = { startShift = it }, label = { Text("Начало смены") })
                TextField(value = stopShift, onValueChange = { stopShift = it }, label = { Text("Конец смены") })
                TextField(value = comment, onValueChange = { comment = it }, label = { Text("Комментарий") })
            }
        }
    )
}
