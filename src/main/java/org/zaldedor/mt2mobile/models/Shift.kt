package org.zaldedor.mt2mobile.models

/**
 * One booked shift as the server's "UserSheduleData" lists it; field names follow the server's keys.
 */
data class Shift(
    val id: Int,
    val Client: String,
    val user_id: Int,
    val shift_id: Int,
    val name: String,
    val booking_time: String,
    val status: String,
    val date_shift: String,
    val start_shift: String,
    val stop_shift: String,
    val author: Int,
    val payToShift: String,
    val comment: String
)
