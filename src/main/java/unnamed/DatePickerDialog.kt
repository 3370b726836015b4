/*
 * Wraps the platform date picker dialog in a composable. The given LocalDate seeds a Calendar
 * whose fields set the dialog's first day. Picking a day reports a LocalDate, and cancelling
 * reports a dismiss. The dialog is shown once on entering composition and dismissed, if still
 * open, when it leaves.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import java.time.LocalDate
import java.util.Calendar

@Composable
fun DatePickerDialog(
    date: LocalDate,
    onDateSelected: (LocalDate) -> Unit,
    onDismissRequest: () -> Unit,
) {
    val context = LocalContext.current
    // Month ordinal is zero-based like Calendar months, so March (ordinal 2) becomes Calendar
    // month 2.
    val calendar = Calendar.getInstance().apply {
        set(date.year, date.month.ordinal, date.dayOfMonth)
    }

    // The dialog built below calls the latest callbacks.
    val currentOnDateSelected by rememberUpdatedState(onDateSelected)
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    // Built once, so the effects show and dismiss the same dialog. Its callback adds 1, turning
    // month 2 back into March.
    val dialog = remember { android.app.DatePickerDialog(
        context,
        { _, year, month, dayOfMonth ->
            currentOnDateSelected(LocalDate.of(year, month + 1, dayOfMonth))
        },
        calendar[Calendar.YEAR],
        calendar[Calendar.MONTH],
        calendar[Calendar.DAY_OF_MONTH]
    ).apply { setOnCancelListener { currentOnDismissRequest() } } }

    // Keyed on Unit, so it runs once, and later changes to date do not move the open dialog.
    LaunchedEffect(Unit) {
        dialog.show()
    }

    DisposableEffect(Unit) {
        // dismiss does not fire the cancel listener, so onDismissRequest is not called here.
        onDispose {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}

@Preview
@Composable
fun DatePickerDialogPreview() {
    var date by remember { mutableStateOf(LocalDate.now()) }

    // Selections update date, but only the first value reaches the remembered dialog.
    DatePickerDialog(
        date = date,
        onDateSelected = { date = it },
        onDismissRequest = { },
    )
}
