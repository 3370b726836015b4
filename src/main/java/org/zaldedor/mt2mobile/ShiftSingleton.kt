/*
 * Shares the shift list as Compose state starting empty; only assigning a whole new list notifies
 * readers, since the reference is what is observed.
 */
package org.zaldedor.mt2mobile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.zaldedor.mt2mobile.models.Shift

object ShiftSingleton {
    var shiftData: List<Shift> by mutableStateOf(emptyList())
}
