/*
 * Shows a dialog for entering one new shift and hands the result to the caller as a JSON string.
 * The form keeps the date, start time, stop time and comment in remembered Compose state. Clicking
 * a row sets a flag, and the matching platform picker then opens and writes the chosen value back
 * into that state. Pressing the confirm button turns the current state into a JSON object, passes
 * its text to onAddShift and then calls onDismiss.
 */
package unnamed

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * The caller owns what happens to the JSON and whether the dialog stays shown; this function only
 * builds the string and reports confirm or cancel.
 */
@Composable
fun AddShiftForm(
    onAddShift: (String) -> Unit,
    onDismiss: () -> Unit
) {


    val context = LocalContext.current
    var dateShift by remember { mutableStateOf(LocalDate.now()) }
    var startShift by remember { mutableStateOf(LocalTime.now()) }
    // LocalTime wraps around midnight, so a form opened at 23:30 starts with a stop time of 00:30
    // on the same date.
    var stopShift by remember { mutableStateOf(LocalTime.now().plusHours(1)) }
    var comment by remember { mutableStateOf("") }

    // Each flag selects one platform picker; while a flag is true, composition builds and shows
    // that dialog.
    var showDatePicker by remember { mutableStateOf(false) }
    var showStartTimePicker by remember { mutableStateOf(false) }
    var showStopTimePicker by remember { mutableStateOf(false) }

    if (showDatePicker) {
        // Android date pickers count months from 0, so March arrives as 2 and is stored as 2 + 1 =
        // 3; the initial month is passed as monthValue - 1 for the same reason.
        DatePickerDialog(
            context,
            { _, year, month, dayOfMonth ->
                dateShift = LocalDate.of(year, month + 1, dayOfMonth)
                // The flag is cleared both here and in the dismiss listener, so the row's click
                // can open the picker again however it was closed.
                showDatePicker = false
            },
            dateShift.year,
            dateShift.monthValue - 1,
            dateShift.dayOfMonth
        ).apply { setOnDismissListener { showDatePicker = false } }.show()
    }

    if (showStartTimePicker) {
        // The final argument true selects a 24-hour clock; LocalTime.of sets the seconds and
        // nanoseconds to zero, unlike the LocalTime.now() default.
        TimePickerDialog(
            context,
            { _, hourOfDay, minute ->
                startShift = LocalTime.of(hourOfDay, minute)
                showStartTimePicker = false
            },
            startShift.hour,
            startShift.minute,
            true
        ).apply { setOnDismissListener { showStartTimePicker = false } }.show()
    }

    if (showStopTimePicker) {
        TimePickerDialog(
            context,
            { _, hourOfDay, minute ->
                stopShift = LocalTime.of(hourOfDay, minute)
                showStopTimePicker = false
            },
            stopShift.hour,
            stopShift.minute,
            true
        ).apply { setOnDismissListener { showStopTimePicker = false } }.show()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                // Payload for the "addShift" command; only date, times and comment carry values
                val newShift = JSONObject().apply {
                    // Only date_shift, start_shift, stop_shift and comment come from the form;
                    // every other key gets a fixed 0 or empty string.
                    put("command", "addShift")
                    put("id", 0)
                    put("Client", "")
                    put("user_id", 0)
                    put("shift_id", 0)
                    put("name", "")
                    put("booking_time", "")
                    put("status", "")
                    put("date_shift", dateShift.toString())
                    // toString leaves out zero seconds, so a picked 14:05 is sent as "14:05",
                    // while a default from now() keeps its seconds and fraction, such as
                    // "14:05:33.123".
                    put("start_shift", startShift.toString())
                    put("stop_shift", stopShift.toString())
                    put("author", 0)
                    put("payToShift", "")
                    put("comment", comment)
                }.toString()
                onAddShift(newShift)
                onDismiss()
            }) {
                Text("Добавить")
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                Text("Отмена")
            }
        },
        title = {
            Text("Новая смена")
        },
        text = {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each row acts as a button for its value; the click only sets a flag, and the
                // picker block above does the rest.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clickable { showDatePicker = true },
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(text = "Дата: ${dateShift.format(DateTimeFormatter.ISO_LOCAL_DATE)}")
                    Icon(Icons.Filled.Add, contentDescription = "Выбрать дату")
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clickable { showStartTimePicker = true },
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // ISO_LOCAL_TIME always prints the seconds, so 14:05 is shown as "14:05:00"
                    // here even though the JSON holds "14:05".
                    Text(text = "Начало смены: ${startShift.format(DateTimeFormatter.ISO_LOCAL_TIME)}")
                    Icon(Icons.Filled.Add, contentDescription = "Выбрать время начала")
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clickable { showStopTimePicker = true },
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(text = "Конец смены: ${stopShift.format(DateTimeFormatter.ISO_LOCAL_TIME)}")
                    Icon(Icons.Filled.Add, contentDescription = "Выбрать время окончания")
                }

                // The comment is sent as typed, including empty text.
                TextField(
                    value = comment,
                    onValueChange = { comment = it },
                    label = { Text("Комментарий") }
                )
            }
        }
    )
}

@Preview
@Composable
fun AddShiftFormPreview() {
    // Both callbacks do nothing here, so pressing either button in the preview has no effect
    // beyond the click.
    AddShiftForm(onAddShift = {}, onDismiss = {})
}
