package app.fileio

import java.io.File
import java.io.IOException

public suspend fun <T> readFile(
    file: File,
    block: suspend () -> T,
): T = readFileSuspend(file, block)

/**
 * Runs [block]; IO failures that are not already [FileStorageException]s are wrapped with [file].
 */
public suspend fun <T> readFileSuspend(
    file: File,
    block: suspend () -> T,
): T = try {
    block()
} catch (e: IOException) {
    // FileStorageException is itself an IOException; rethrowing it unchanged keeps it from being
    // wrapped a second time.
    if (e is FileStorageException) throw e
    throw FileErrors.wrap(file, e)
}
