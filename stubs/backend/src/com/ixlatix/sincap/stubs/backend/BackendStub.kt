// Replacement for the app's backend (the api/... calls of services/httpservices/ISinCapService),
// for tests and local runs only: an HTTP server on 127.0.0.1 that serves the day's data from
// stubs/backend/data/*.json and keeps what the app sends while it runs (see BackendState and the
// README's "stubs/" section). Built as a test source root, so tests start it in-process.
package com.ixlatix.sincap.stubs.backend

import com.ixlatix.sincap.BuildConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

/** An answer: a JSON body (Map/List/scalars) or raw bytes, with its HTTP status. */
class Reply(val status: Int, val body: Any?, val bytes: ByteArray? = null)

/** An error as the app reads it: non-2xx status and {"errorCode": int, "errorMessage": str}. */
class ApiError(val status: Int, val errorCode: Int, override val message: String) : Exception(message)

object ErrorCodes {
    const val INTERNAL = 1000
    const val UNAUTHORIZED = 1001
    const val LOGIN_REFUSED = 1002
    const val BAD_REQUEST = 1003
    const val NOT_FOUND = 1004
    const val MD5_MISMATCH = 1005
    const val ROUTE_CLOSED = 1006
}

/**
 * Starts at once on 127.0.0.1:[port] (0 = any free port). [version] is what api/CheckVersion
 * answers; [apk] is served at the downloadPath it gives (404 without one).
 */
class BackendStub(
    port: Int = 0,
    version: String = BuildConfig.VERSION_NAME,
    dataDir: File = File("stubs/backend/data"),
    apk: File? = null,
    private val log: (String) -> Unit = {},
) : AutoCloseable {
    private val json: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int = server.address.port
    /** The base URL to store in the app's Internet settings. */
    val baseUrl: String = "http://127.0.0.1:${this.port}/"
    val state = BackendState(BackendData.load(dataDir, json), version, "${baseUrl}download/sincap.apk", apk)

    init {
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val reply = try {
            val body = exchange.requestBody.readBytes()
            state.route(method, path.substring(path.indexOf("/api/").coerceAtLeast(0)).trimStart('/'),
                exchange.requestHeaders, body) { text -> json.fromJson(text) }
        } catch (e: ApiError) {
            Reply(e.status, mapOf("errorCode" to e.errorCode, "errorMessage" to e.message))
        } catch (e: Exception) {
            Reply(500, mapOf("errorCode" to ErrorCodes.INTERNAL, "errorMessage" to "Error interno: $e"))
        }
        val bytes = reply.bytes ?: json.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type",
            if (reply.bytes != null) "application/vnd.android.package-archive" else "application/json; charset=utf-8")
        exchange.responseHeaders.add("X-LH-Response-ID", UUID.randomUUID().toString())
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        log("$method $path -> ${reply.status}")
    }
}

/** java -cp ... com.ixlatix.sincap.stubs.backend.BackendStubKt <port> [version] (see README). */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 0
    val stub = BackendStub(port, args.getOrNull(1) ?: BuildConfig.VERSION_NAME, log = ::println)
    println("SinCap backend stub on ${stub.baseUrl} (version ${stub.state.version}); Ctrl-C stops it")
}
