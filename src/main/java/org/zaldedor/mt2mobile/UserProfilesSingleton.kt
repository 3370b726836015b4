package org.zaldedor.mt2mobile

object UserProfilesSingleton {
    /// Singleton to hold user profiles and the default profile
    var userProfiles: Map<String, UserProfile> = emptyMap()
    /**
     * Starts null and need not be one of userProfiles' values.
     */
    var defaultProfile: UserProfile? = null
}
