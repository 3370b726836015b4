package org.zaldedor.mt2mobile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object UserProfilesSingleton {
    /// Singleton to hold user profiles and the default profile
    var userProfiles: Map<String, UserProfile> by mutableStateOf(emptyMap())
    /**
     * Starts null and need not be one of userProfiles' values.
     */
    var defaultProfile: UserProfile? = null
}
