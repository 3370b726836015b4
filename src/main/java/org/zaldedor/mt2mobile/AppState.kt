package org.zaldedor.mt2mobile

/**
 * Process-wide flag that WebSocketMessageHandler sets once the server accepts the login.
 */
object AppState {
    @Volatile
    private var authorized = false

    fun setAuthorized(value: Boolean) {
        authorized = value
    }
}
