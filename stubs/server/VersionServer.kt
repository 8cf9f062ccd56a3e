/*
 * Stand-in for the game's API server, which can't be had here. It answers the app's
 * version-control request, GET /game/version_control?version=X, by comparing X with the latest
 * version it was given: is_upgrade "1" with the latest's fields when the latest is newer, else
 * is_upgrade "0". Arguments: PORT VERSION_NAME TITLE CONTENT UPGRADE_TYPE (see the README).
 */
package server

import com.google.gson.Gson
import com.games.yikegames.logic.model.VersionControlBean
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

fun main(args: Array<String>) {
    val server = startVersionServer(args[0].toInt(), VersionControlBean(null, args[2], args[1], args[4], args[3]))
    println("Version server listening on http://127.0.0.1:${server.address.port}")
}

fun startVersionServer(port: Int, latest: VersionControlBean): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/game/version_control") { exchange ->
            val version = exchange.requestURI.query.orEmpty().substringAfter("version=").substringBefore('&')
            val answer = if (isNewer(latest.version_name.orEmpty(), version)) {
                latest.copy(is_upgrade = "1")
            } else {
                VersionControlBean(is_upgrade = "0")
            }
            val body = Gson().toJson(answer).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

private fun isNewer(latest: String, current: String): Boolean {
    val a = latest.split('.').map { it.toIntOrNull() ?: 0 }
    val b = current.split('.').map { it.toIntOrNull() ?: 0 }
    val difference = (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 } - b.getOrElse(it) { 0 } }
    return difference.firstOrNull { it != 0 }?.let { it > 0 } ?: false
}
