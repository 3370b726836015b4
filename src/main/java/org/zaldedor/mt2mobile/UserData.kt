/*
 * Flat value holder for one user's account, contact and profile fields; region is the only
 * nullable field, so every other value must be supplied as a non-null string or int.
 */
package org.zaldedor.mt2mobile

data class UserData(
    val id: Int,
    val Title: String,
    val UsersGroup: String,
    val clientname: String,
    val username: String,
    val email: String,
    val registration_date: String,
    val last_visit: String,
    val ip_address: String,
    val defaultModule: String,
    val phoneNumber: String,
    val country: String,
    val region: String?,
    val city: String,
    val sex: String,
    val birthday: String,
    val user_agent: String,
    val STATUS: String,
    val role: String,
    val BANK: String,
    val CARD: String,
    val OWNER: String
)
