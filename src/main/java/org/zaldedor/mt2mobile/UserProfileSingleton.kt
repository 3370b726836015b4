package org.zaldedor.mt2mobile

//Singleton to store data about the currently used settings
object UserProfileSingleton {
    /**
     * Starts null, so every reader must handle the unset case.
     */
    var userProfile: UserData? = null
}
