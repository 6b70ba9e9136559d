/*
 * Formats every log call as one line on standard output, with all levels going through one writer.
 */
package logging

/** The app's one logger: writes level, tag and message to standard output. */
object Logger {
    fun log(tag: String, message: String) = write("D", tag, message)
    fun debug(tag: String, message: String) = write("D", tag, message)
    fun info(tag: String, message: String) = write("I", tag, message)
    fun d(tag: String, message: String) = write("D", tag, message)
    fun i(tag: String, message: String) = write("I", tag, message)
    fun e(tag: String, message: String) = write("E", tag, message)

    /**
     * For example, e("AppViewModel", "x") prints "E/AppViewModel: x".
     */
    private fun write(level: String, tag: String, message: String) = println("$level/$tag: $message")
}
