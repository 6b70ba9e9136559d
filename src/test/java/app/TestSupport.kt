/*
 * Helpers shared by the tests: Koin around a test body, free ports, temp folders, a local HTTP
 * page server, and the config server process the app is pointed at.
 */
package app

import app.clientapp.clientModule
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** Runs [block] with Koin started on the program's own module. */
fun <T> withKoin(block: () -> T): T {
    startKoin { modules(clientModule) }
    try {
        return block()
    } finally {
        // Stopped in finally, so the next test can start Koin again even after a failure.
        stopKoin()
    }
}

/**
 * Port 0 lets the system choose a free port; the socket is closed before returning so the caller
 * can bind it.
 */
fun freePort(): Int = ServerSocket(0).use { it.localPort }

fun tempDir(): File = Files.createTempDirectory("client-app-test").toFile()

/** An HTTP server on localhost answering each request with [handler]'s (status, HTML). */
fun pageServer(port: Int = 0, handler: (HttpExchange) -> Pair<Int, String>): HttpServer =
    HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { exchange ->
            val (status, html) = handler(exchange)
            val body = html.toByteArray()
            // The length is sent up front; an empty page gives 0, which HttpServer treats as a
            // chunked reply.
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

val HttpServer.url: String get() = "http://localhost:${address.port}"

/** Starts stubs/ConfigServer.java on a free port serving [folder], and points the app at it. */
fun configServer(folder: File): Process {
    val port = freePort()
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "stubs/ConfigServer.java", port.toString(), folder.path)
        .redirectErrorStream(true).start()
    // Blocks until the process writes its first line, which the server prints after it starts
    // listening.
    process.inputStream.bufferedReader().readLine()
    System.setProperty("client.configHost", "localhost:$port")
    return process
}
