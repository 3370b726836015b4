/*
 * Holds the shift list that a schedule reply carries under its data key.
 */
package org.zaldedor.mt2mobile.models

data class UserScheduleResponse(
    val data: List<Shift>
)
