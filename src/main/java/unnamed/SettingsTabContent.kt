/*
 * Reads the profile held in UserProfileSingleton when it composes and prints each of its fields as
 * a "label: value" line in a scrolling column, or a single placeholder while no profile is set.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.zaldedor.mt2mobile.UserProfileSingleton

/**
 * "Настройки" tab: the signed-in user's data, one labelled line per field.
 */
@Composable
fun SettingsTabContent(onSendMessage: (String) -> Unit) {
    val user = UserProfileSingleton.userProfile
    // The 22 lines can run past the screen height, hence the vertical scroll.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        if (user == null) {
            Text("Данных пользователя пока нет")
            // Leaves the column's content lambda early, so no field lines are drawn for a missing
            // profile.
            return@Column
        }
        // Each pair becomes one line; a null value prints as an empty string, so a missing email
        // shows "Email: ", and other values go through toString, e.g. "Логин: ivanov".
        listOf(
            "ID" to user.id, "Title" to user.Title, "UsersGroup" to user.UsersGroup,
            "Клиент" to user.clientname, "Логин" to user.username, "Email" to user.email,
            "Регистрация" to user.registration_date, "Последний вход" to user.last_visit,
            "IP" to user.ip_address, "Модуль" to user.defaultModule, "Телефон" to user.phoneNumber,
            "Страна" to user.country, "Регион" to user.region, "Город" to user.city, "Пол" to user.sex,
            "День рождения" to user.birthday, "User agent" to user.user_agent, "Статус" to user.STATUS,
            "Роль" to user.role, "Банк" to user.BANK, "Карта" to user.CARD, "Владелец" to user.OWNER
        ).forEach { (label, value) -> Text("$label: ${value ?: ""}") }
    }
}
