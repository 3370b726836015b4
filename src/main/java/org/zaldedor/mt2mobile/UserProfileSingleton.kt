package org.zaldedor.mt2mobile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

//Singleton to store data about the currently used settings
object UserProfileSingleton {
    /**
     * Starts null, so every reader must handle the unset case.
     */
    var userProfile: UserData? by mutableStateOf(null)
}
