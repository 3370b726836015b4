/*
 * Plain value holder for one news entry; equality compares all six fields.
 */
package org.zaldedor.mt2mobile

data class NewsItem(
    val id: Int,
    val newsDate: String,
    val name: String,
    val text: String,
    val author: String,
    val lastName: String
)
