/*
 * Draws a stateless login form: the caller owns the client, login and password text and gets every
 * keystroke through the matching callback, so a field only changes when the caller passes the new
 * value back in. The button only calls onSubmit, and reading and sending the three values is left
 * to the caller.
 */
package org.zaldedor.mt2mobile.models

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun LoginForm(
    client: String,
    login: String,
    password: String,
    onClientChange: (String) -> Unit,
    onLoginChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(value = client, onValueChange = onClientChange, label = { Text("Клиент") }, singleLine = true)
        OutlinedTextField(value = login, onValueChange = onLoginChange, label = { Text("Логин") }, singleLine = true)
        // The password is masked on screen only; the plain text still reaches onPasswordChange and
        // the caller.
        OutlinedTextField(
            value = password,
            onValueChange = onPasswordChange,
            label = { Text("Пароль") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        Button(onClick = onSubmit) {
            Text("Войти")
        }
    }
}
