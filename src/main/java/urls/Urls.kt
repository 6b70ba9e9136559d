/*
 * Tests URLs against sets of loose patterns by building one case-insensitive regex per pattern and
 * requiring the whole URL to fit it.
 */
package urls

/**
 * True when [url] matches one of the patterns in this set; an empty set matches nothing.
 *
 * A pattern matches a URL, with or without its scheme, from its start: "example.com/docs" matches
 * "https://example.com/docs/a", and "https://example.com" matches "https://example.com?q=1". The
 * host may carry more subdomains in front ("example.com" matches "https://www.example.com"). The
 * match must end at the end of the URL or before a "/", "?", "#" or ":", so "example.com" does not
 * match "example.com.net" and "example.com/doc" does not match "example.com/docs". A `*` stands for
 * any run of characters, and letter case is ignored.
 */
fun Set<String>.matchesUrl(url: String): Boolean = any { pattern ->
    val body = pattern.split("*").joinToString(".*") { Regex.escape(it) }
    Regex("(?:[a-z][a-z0-9+.-]*://)?(?:[^/?#]*\\.)?$body(?:[/?#:].*)?", RegexOption.IGNORE_CASE)
        .matches(url)
}
