/*
 * Turns colour strings from the config, either names or hex digits, into Compose colours, and
 * returns null for text that is neither.
 */
package colors

import androidx.compose.ui.graphics.Color

/** "#RRGGBB" or "#AARRGGBB", the "#" optional; null for anything else. */
fun Color.Companion.fromHex(hex: String?): Color? {
    val digits = hex?.trim()?.removePrefix("#") ?: return null
    val value = digits.toLongOrNull(16) ?: return null
    return when (digits.length) {
        // Six digits get a full alpha byte: "#336699" becomes 0xFF336699, which is opaque.
        6 -> Color(0xFF000000 or value)
        8 -> Color(value)
        else -> null
    }
}

/**
 * Keys are lower case, and byName trims and lowercases before the lookup, so " White" matches.
 */
private val namedColors = mapOf(
    "black" to Color.Black, "white" to Color.White, "gray" to Color.Gray, "grey" to Color.Gray,
    "red" to Color.Red, "green" to Color.Green, "blue" to Color.Blue, "yellow" to Color.Yellow,
    "cyan" to Color.Cyan, "magenta" to Color.Magenta, "transparent" to Color.Transparent,
)

/** A colour name such as "white", or a hex colour; null when [name] gives no colour. */
fun Color.Companion.byName(name: String?): Color? =
    namedColors[name?.trim()?.lowercase()] ?: fromHex(name)
