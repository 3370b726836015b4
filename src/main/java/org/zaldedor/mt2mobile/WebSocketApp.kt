/*
 * Shows one screen chosen from caller-supplied flags: a spinner while loading, then a greeting, a
 * login form or the main interface. Login fields stay in local state until submit, when they go to
 * onAuthorize, and onLoaded fires once so the caller can clear the loading flag.
 */
package org.zaldedor.mt2mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import org.zaldedor.mt2mobile.models.LoginForm
import org.zaldedor.mt2mobile.models.MainInterface

@Composable
fun WebSocketApp(
    isLoading: Boolean,
    showGreeting: Boolean,
    isAuthorized: Boolean,
    isConnected: Boolean,
    onSendMessage: (String) -> Unit,
    onLoaded: () -> Unit,
    onAuthorize: (String, String, String) -> Unit
) {
    // These values survive recomposition but are lost if this composable leaves the composition.
    var client by remember { mutableStateOf("") }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once per entry into the composition, not on every recomposition.
    LaunchedEffect(Unit) { delay(100); onLoaded() }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (isLoading) {
            CircularProgressIndicator()
        } else {
            // The first matching branch wins, so showGreeting overrides everything. Any other
            // case, including being disconnected, falls through to MainInterface.
            when {
                showGreeting -> Text("Welcome to the WebSocket App!", style = MaterialTheme.typography.h5)
                !isAuthorized && isConnected -> {
                    LoginForm(
                        client,
                        login,
                        password,
                        { client = it },
                        { login = it },
                        { password = it },
                        {
                            onAuthorize(client, login, password)
                        }
                    )
                }
                else -> MainInterface(onSendMessage)
            }
        }
    }
}
