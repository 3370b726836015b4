package unnamed

import android.app.TimePickerDialog
import android.widget.TimePicker
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import java.time.LocalTime
import java.util.Calendar

@Composable
fun TimePickerDialog(
    time: LocalTime,
    onTimeSelected: (LocalTime) -> Unit,
    onDismissRequest: () -> Unit
) {
    val context = LocalContext.current
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, time.hour)
    calendar.set(Calendar.MINUTE, time.minute)
    // Keyed on onTimeSelected, so the listener is rebuilt only when that callback changes.
    val onTimeSetListener = remember(onTimeSelected) {
        { _: TimePicker, hourOfDay: Int, minute: Int ->
            onTimeSelected(LocalTime.of(hourOfDay, minute))
        }
    }
    // The last argument below selects 24-hour mode, so hourOfDay arrives as 0–23, the range
    // LocalTime.of accepts.
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    // A new dialog is built on every recomposition and replaces this state's value, so onDispose
    // acts on the latest instance.
    val timePickerDialog = rememberUpdatedState(
        TimePickerDialog(
            context,
            onTimeSetListener,
            hour, minute, true
        )
    )
    // Show the platform dialog once when entering composition and dismiss it when leaving.
    LaunchedEffect(Unit) { timePickerDialog.value.show() }
    DisposableEffect(Unit) {
        onDispose {
            // Dismiss only while still showing.
            if (timePickerDialog.value.isShowing) {
                timePickerDialog.value.dismiss()
            }
        }
    }
}

@Composable
fun TimePickerDialogPreview() {
    var time by remember { mutableStateOf(LocalTime.now()) }
    time.let {
        TimePickerDialog(
            time = it,
            onTimeSelected = { newTime -> time = newTime },
            onDismissRequest = {}
        )
    }
}
