/*
 * Writes byte arrays below a root folder, dataDir() by default: saveFile writes into root/files
 * and saveToDownloads into root/Downloads/<folder>, both through write, which does the blocking
 * work on the IO dispatcher.
 */
package storage

import app.datastore.dataDir
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves downloaded files under the app's data folder (setting client.dataDir). */
class FileStore(private val root: File = dataDir()) {
    /** Saves into the app's files folder. */
    suspend fun saveFile(fileName: String, bytes: ByteArray): File = write(File(root, "files"), fileName, bytes)

    /** Saves into the [folder] sub-folder of Downloads. */
    suspend fun saveToDownloads(fileName: String, folder: String, bytes: ByteArray, mimeType: String): File =
        write(File(root, "Downloads/$folder"), fileName, bytes)

    private suspend fun write(folder: File, fileName: String, bytes: ByteArray) = withContext(Dispatchers.IO) {
        // mkdirs also creates any missing parent folders, and writeBytes replaces a file of the
        // same name.
        folder.mkdirs()
        File(folder, fileName).apply { writeBytes(bytes) }
    }
}
