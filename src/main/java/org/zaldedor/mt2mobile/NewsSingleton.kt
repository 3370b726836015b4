/*
 * Shares one latest news item as Compose state; it stays null until assigned, and each
 * reassignment recomposes readers.
 */
package org.zaldedor.mt2mobile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object NewsSingleton {
    var latestNews: NewsItem? by mutableStateOf(null)
}
