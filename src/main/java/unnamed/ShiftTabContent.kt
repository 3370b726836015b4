/*
 * Shows the shift list and, on demand, an add or edit dialog, keeping which dialog is open and
 * which shift is being edited in remembered Compose state. List callbacks set that state to open a
 * dialog, or send a JSON cancel command at once. Both dialogs pass their string result to
 * onSendMessage and only close through onDismiss.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.zaldedor.mt2mobile.models.Shift

@Composable
fun ShiftTabContent(onSendMessage: (String) -> Unit) {
    var isAddShiftDialogVisible by remember { mutableStateOf(false) }
    var isEditShiftDialogVisible by remember { mutableStateOf(false) }
    // Dismissing the edit dialog clears only its flag, so this keeps the last shift picked until
    // another edit click replaces it.
    var selectedShift by remember { mutableStateOf<Shift?>(null) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ShiftListUI(
            onAddShiftClick = { isAddShiftDialogVisible = true },
            onEditClick = { shift ->
                selectedShift = shift
                isEditShiftDialogVisible = true
            },
            onCancelClick = { shift ->
                onSendMessage("""{"command": "cancelShift", "id": ${shift.id}}""")
            }
        )

        if (isAddShiftDialogVisible) {
            AddShiftForm(
                onAddShift = { shift -> onSendMessage(shift) },
                onDismiss = { isAddShiftDialogVisible = false }
            )
        }

        // The edit form needs both a selected shift and the visible flag.
        selectedShift?.let { shift ->
            if (isEditShiftDialogVisible) {
                EditShiftForm(
                    shift = shift,
                    onSubmit = { updatedShift -> onSendMessage(updatedShift) },
                    onDismiss = { isEditShiftDialogVisible = false }
                )
            }
        }
    }
}
