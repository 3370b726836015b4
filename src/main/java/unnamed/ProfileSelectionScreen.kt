/*
 * Shows a profile picker that reveals the chosen profile's login and password and starts a survey
 * for that profile. Both the local state and the shared singleton's default profile hold the
 * current choice. Picking an entry in the dropdown updates both, closes the menu and redraws the
 * labels and button caption. The start button sends the profile's server value to WebViewActivity.
 */
package unnamed

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.zaldedor.mt2mobile.UserProfilesSingleton
import org.zaldedor.mt2mobile.WebViewActivity

@Composable
fun ProfileSelectionScreen() {
    // Controls whether the dropdown is shown. The first button opens it; dismissing it or picking
    // an entry closes it.
    val expanded = remember { mutableStateOf(false) }
    // The selection may be null, so every read below uses safe calls with a fallback. It starts
    // from the singleton's default profile and is kept across recompositions.
    val selectedProfile = remember { mutableStateOf(UserProfilesSingleton.defaultProfile) }
    val userProfiles = UserProfilesSingleton.userProfiles
    val context = LocalContext.current
    // Runs again whenever the userProfiles value differs from the one seen in the previous
    // composition, and then resets the selection to the singleton's current default.
    LaunchedEffect(userProfiles) {
        selectedProfile.value = UserProfilesSingleton.defaultProfile
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(10.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Bottom
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Shows N/A for the login or password when nothing is selected or the field is
                // null.
                Text(
                    text = "Логин: ${selectedProfile.value?.SurvayLogin ?: "N/A"}",
                    color = Color.Black,
                    style = MaterialTheme.typography.body1
                )
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = "Пароль: ${selectedProfile.value?.SurvayPassword ?: "N/A"}",
                    color = Color.Black,
                    style = MaterialTheme.typography.body1
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight 1f, so they split the row width left after the 16dp
                // spacer equally.
                Button(
                    onClick = { expanded.value = true },
                    modifier = Modifier.weight(1f)
                ) {
                    // With no profile selected, the caption falls back to the literal prompt.
                    Text(selectedProfile.value?.Title ?: "Выбрать профиль")
                }

                Spacer(modifier = Modifier.width(16.dp))

                // Does nothing if no profile is selected or its server is null; otherwise the
                // server string goes into the Intent under the key URL.
                Button(
                    onClick = {
                        selectedProfile.value?.SurvayServer?.let {
                            val intent = Intent(context, WebViewActivity::class.java).apply {
                                putExtra("URL", it)
                            }
                            context.startActivity(intent)
                        }
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Начать опрос")
                }
            }

            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // The map key is ignored and items appear in the map's iteration order. The choice
                // is also written to the singleton, so it stays the default if the selection is
                // reset later.
                userProfiles.forEach { (_, profile) ->
                    DropdownMenuItem(onClick = {
                        selectedProfile.value = profile
                        UserProfilesSingleton.defaultProfile = profile
                        expanded.value = false
                    }) {
                        Text(profile.Title)
                    }
                }
            }
        }
    }
}
