package com.callavia.android.utilities

/**
 * Tells markup from plain text: true when the text holds an element with its closing tag, such as
 * "<p>a</p>", or a self-closing one such as "<br/>". A lone opening tag (the "<li>" added after
 * plain content) does not count.
 */
object HTMLHelper {
    /**
     * \1 requires the closing tag to repeat the opening name, so "<b>x</i>" is not markup;
     * DOT_MATCHES_ALL lets content span lines.
     */
    private val element = Regex("<([a-zA-Z][a-zA-Z0-9]*)\\b[^>]*(/>|>.*?</\\1\\s*>)", RegexOption.DOT_MATCHES_ALL)

    fun isHtml(text: String): Boolean = element.containsMatchIn(text)
}
