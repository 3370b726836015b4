package org.zaldedor.mt2mobile

/**
 * Process-wide holder; latestNews stays null until some caller assigns it.
 */
object NewsSingleton {
    var latestNews: NewsItem? = null
}
