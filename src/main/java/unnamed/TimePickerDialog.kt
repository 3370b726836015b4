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
    // The dialog built below calls the latest callbacks.
    val currentOnTimeSelected by rememberUpdatedState(onTimeSelected)
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    val onTimeSetListener = remember {
        { _: TimePicker, hourOfDay: Int, minute: Int ->
            currentOnTimeSelected(LocalTime.of(hourOfDay, minute))
        }
    }
    // The last argument below selects 24-hour mode, so hourOfDay arrives as 0–23, the range
    // LocalTime.of accepts.
    // Built once, so the effects show and dismiss the same dialog.
    val timePickerDialog = remember {
        TimePickerDialog(
            context,
            onTimeSetListener,
            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true
        ).apply { setOnCancelListener { currentOnDismissRequest() } }
    }
    // Show the platform dialog once when entering composition and dismiss it when leaving.
    LaunchedEffect(Unit) { timePickerDialog.show() }
    DisposableEffect(Unit) {
        onDispose {
            // Dismiss only while still showing.
            if (timePickerDialog.isShowing) {
                timePickerDialog.dismiss()
            }
        }
    }
}

@Composable
fun TimePickerDialogPreview() {
    var time by remember { mutableStateOf(LocalTime.now()) }
    TimePickerDialog(
        time = time,
        onTimeSelected = { newTime -> time = newTime },
        onDismissRequest = {}
    )
}
