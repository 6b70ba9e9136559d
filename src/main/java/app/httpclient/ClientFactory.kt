/*
 * Builds a Ktor HttpClient for one host. createClient passes its builder to configureClient, which
 * installs JSON content negotiation, logging, timeouts and bearer auth, then sets the defaults for
 * each request. Each plugin's setup sits in its own extension function on that plugin's config
 * type, so settings flow from HttpClient's builder block down into these helpers. Every request
 * goes over HTTPS to the given host and carries a JSON Content-Type header unless the request sets
 * its own.
 */
package app.httpclient

import app.environment.AppEnvironment
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.AuthConfig
import io.ktor.client.plugins.auth.providers.BearerAuthConfig
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

fun createClient(url: String) =
    HttpClient {
        configureClient(url)
    }

private fun HttpClientConfig<*>.configureClient(url: String) {
    install(ContentNegotiation) { configureContentNegotiation() }
    install(Logging) { configureLogging() }
    install(HttpTimeout) { configureTimeouts() }
    install(Auth) { configureBearerAuth() }
    defaultRequest { configureDefaultRequest(url) }
}

private fun ContentNegotiationConfig.configureContentNegotiation() {
    json(configureJsonOptions())
}

/**
 * ignoreUnknownKeys lets responses hold fields that the models lack without failing. isLenient
 * accepts relaxed JSON, such as unquoted strings.
 */
private fun configureJsonOptions() =
    Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

private fun LoggingConfig.configureLogging() {
    // Debug builds log whole requests and responses, including headers and bodies. Other builds
    // log nothing.
    level =
        if (AppEnvironment.isDebug()) {
            LogLevel.ALL
        } else {
            LogLevel.NONE
        }
}

private fun HttpTimeoutConfig.configureTimeouts() {
    // One value of 100,000 ms (100 s) limits the whole request, the connection attempt and the
    // wait between socket packets alike.
    val timeoutMillis = 100_000L
    requestTimeoutMillis = timeoutMillis
    connectTimeoutMillis = timeoutMillis
    socketTimeoutMillis = timeoutMillis
}

private fun AuthConfig.configureBearerAuth() {
    bearer { configureBearerToken() }
}

private fun BearerAuthConfig.configureBearerToken() {
    loadTokens {
        // The token comes from the setting client.token, so none is written into the app. With no
        // refresh token, it is the only one the bearer provider has; with no setting, none is sent.
        System.getProperty("client.token")?.let { BearerTokens(accessToken = it, refreshToken = null) }
    }
}

private fun DefaultRequest.DefaultRequestBuilder.configureDefaultRequest(url: String) {
    url { configureUrl(url) }
    // This header is set on every request by default, so request bodies are declared as JSON.
    header(HttpHeaders.ContentType, ContentType.Application.Json)
}

/**
 * The url becomes only the host, so it must be a bare host name: a scheme or path inside it is not
 * split out. This is the only public helper here.
 */
fun URLBuilder.configureUrl(url: String) {
    host = url
    protocol = URLProtocol.HTTPS
}
