/*
 * Wraps an IOException together with its file, naming the file in the message and keeping the
 * original as the cause.
 */
package app.fileio

import java.io.File
import java.io.IOException

/** An IO failure on [file]. */
class FileStorageException(val file: File, cause: IOException) :
    IOException("Failed to access $file: ${cause.message}", cause)

object FileErrors {
    fun wrap(file: File, e: IOException): FileStorageException = FileStorageException(file, e)
}
