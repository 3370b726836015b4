/*
 * Keeps the draft text and a list of sent texts in remembered Compose state; both are lost when
 * the tab leaves composition. The button builds a {"command":"sendMessage","text":...} string for
 * onSendMessage, then records the text and clears the field, and this tab lists only what it has
 * sent itself.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * "Чаты" tab: sends typed text as a "sendMessage" command and lists what this tab has sent.
 */
@Composable
fun MessengerTabContent(onSendMessage: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    val sent = remember { mutableStateListOf<String>() }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        sent.forEach { Text(it, modifier = Modifier.padding(vertical = 4.dp)) }
        Row {
            // weight(1f) gives the field all the row's width left beside the button.
            TextField(value = text, onValueChange = { text = it }, modifier = Modifier.weight(1f))
            // The message is passed on before the text is recorded and cleared; an empty draft is
            // sent and listed as well.
            Button(onClick = {
                onSendMessage(JSONObject().put("command", "sendMessage").put("text", text).toString())
                sent.add(text)
                text = ""
            }, modifier = Modifier.padding(start = 8.dp)) {
                Text("Отправить")
            }
        }
    }
}
