/*
 * Reads the news held in NewsSingleton when it composes and shows its title, date, text and
 * author, or a placeholder while there is none. Below the news, ProfileSelectionScreen fills the
 * remaining height.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.zaldedor.mt2mobile.NewsSingleton

/**
 * "Главное" tab: the latest news, with the work profile choice under it.
 */
@Composable
fun NewsTabContent(onSendMessage: (String) -> Unit) {
    val news = NewsSingleton.latestNews
    Column(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            if (news == null) {
                Text("Новостей пока нет")
            } else {
                Text(news.name, style = MaterialTheme.typography.h6)
                Text(news.newsDate, style = MaterialTheme.typography.caption)
                Text(news.text, modifier = Modifier.padding(vertical = 8.dp))
                // Author and last name are joined with one space, e.g. "Мария" and "Петрова" give
                // "Мария Петрова".
                Text("${news.author} ${news.lastName}", style = MaterialTheme.typography.caption)
            }
        }
        // weight(1f) gives this box all the height the news block leaves over.
        Box(modifier = Modifier.weight(1f)) {
            ProfileSelectionScreen()
        }
    }
}
