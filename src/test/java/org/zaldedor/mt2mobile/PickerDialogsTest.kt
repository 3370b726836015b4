/*
 * Composes the picker dialogs in a plain ComponentActivity, apart from the app, and reads the
 * platform dialog each one shows through ShadowDialog. Two tests check the preset date or time and
 * the value handed back after the positive button; the shared helper checks that a cancel reaches
 * onDismissRequest and that the dialog closes when its composable leaves composition.
 */
package org.zaldedor.mt2mobile

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** unnamed.DatePickerDialog and unnamed.TimePickerDialog show the platform dialog, hand back the pick and report a cancel. */
@RunWith(RobolectricTestRunner::class)
class PickerDialogsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A bare activity is enough, as the pickers only need a host for setContent.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun datePickerShowsTheGivenDateAndHandsBackThePickedOne() {
        var picked: LocalDate? = null
        activity.setContent { unnamed.DatePickerDialog(LocalDate.of(2026, 3, 9), { picked = it }, {}) }
        compose.waitForIdle()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so March 9, 2026 shows as 2026, 2, 9.
        assertEquals(listOf(2026, 2, 9), dialog.datePicker.run { listOf(year, month, dayOfMonth) })
        // Month 0 is January, so this picks January 31, 2027, which must come back as
        // LocalDate.of(2027, 1, 31).
        dialog.updateDate(2027, 0, 31)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the click's posted work so the picked value reaches the callback before the check.
        ShadowLooper.idleMainLooper()
        assertEquals(LocalDate.of(2027, 1, 31), picked)
    }

    @Test
    fun timePickerShowsTheGivenTimeAndHandsBackThePickedOne() {
        var picked: LocalTime? = null
        activity.setContent { unnamed.TimePickerDialog(LocalTime.of(7, 5), { picked = it }, {}) }
        compose.waitForIdle()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        val shadow = shadowOf(dialog)
        // The shadow keeps the hour and minute the dialog was opened with.
        assertEquals(listOf(7, 5), listOf(shadow.hourOfDay, shadow.minute))
        dialog.updateTime(22, 40)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(LocalTime.of(22, 40), picked)
    }

    /** [picker] gets a day or minute count and onDismissRequest; the caller hides it on dismissal, as callers do. */
    private fun cancelIsReportedAndTheOpenDialogClosesWhenItLeaves(picker: @Composable (Long, () -> Unit) -> Unit) {
        // Both are snapshot state, so setting them from the test recomposes the content on the
        // next waitForIdle.
        var shown by mutableStateOf(true)
        var change by mutableStateOf(0L)
        activity.setContent { if (shown) picker(change) { shown = false } }
        compose.waitForIdle()
        // The cancel must reach onDismissRequest, which here hides the picker.
        ShadowDialog.getLatestDialog().cancel()
        compose.waitForIdle()
        assertFalse(shown)
        shown = true
        compose.waitForIdle()
        val open = ShadowDialog.getLatestDialog()
        // Recomposes the reopened picker with a new date or time while its dialog is showing,
        // before it is removed.
        change = 1
        compose.waitForIdle()
        shown = false
        compose.waitForIdle()
        // The dialog opened after the reopen must be gone once the picker leaves composition.
        assertFalse(open.isShowing)
    }

    @Test
    fun datePickerReportsACancelAndClosesWhenItLeaves() = cancelIsReportedAndTheOpenDialogClosesWhenItLeaves { days, onDismiss ->
        unnamed.DatePickerDialog(LocalDate.of(2026, 3, 9).plusDays(days), {}, onDismiss)
    }

    @Test
    fun timePickerReportsACancelAndClosesWhenItLeaves() = cancelIsReportedAndTheOpenDialogClosesWhenItLeaves { minutes, onDismiss ->
        unnamed.TimePickerDialog(LocalTime.of(7, 5).plusMinutes(minutes), {}, onDismiss)
    }
}
