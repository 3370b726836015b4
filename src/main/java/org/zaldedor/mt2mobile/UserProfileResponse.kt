package org.zaldedor.mt2mobile

/**
 * A Map holds at most one UserProfile per profile name.
 */
data class UserProfileResponse(
    // Map of profile name to UserProfile object
    val message: Map<String, UserProfile>
)
