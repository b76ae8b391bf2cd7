// Stand-in for the city server "MobileInspectServer" (the app's back end, which cannot be had) and,
// on the same port, for the WeChat sign-in server (see WeChatAuthHandler). Not part of the app: runs
// and tests start it on this machine. A small HTTP/1.1 server on a plain ServerSocket (one request per
// connection), see Request for why not com.sun.net.httpserver.
package cn.com.pelrara.stub.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * An HTTP server on 127.0.0.1:[port] (0 picks a free port, see [port] after [start]) that answers
 * what the app asks of its city server, under the base path of AppConfig's base URL
 * (`http://inspect.example/MobileInspectServer/`):
 *
 * - `GET|POST /MobileInspectServer/home/MIServlet/httpProcess.htm?functionName=&params=&product=`
 *   (params URL-decoded; a form body is read too): `loginPelrara` answers every city,
 *   `getCityInfo` with params `{"city":<code>}` the city with that "cc" as a one-element list; the
 *   answer is CommonResult JSON `{"dataList":"<the cities as a JSON string>","errorCode":0,"errorDesc":""}`.
 *   An unknown city, function or bad params give errorCode 1 and an errorDesc. product is not read.
 * - `GET /city/<code>/...`: each city's serverUrl ("cs") points here; any page under it (such as
 *   `view/mobileapp/publicinspect/index.html`) is a small HTML page naming the city.
 * - `GET /MobileInspectServer/<path>`: the file [staticDir]/<path> (the cities' loading pictures
 *   "lp" and apks "ap" are paths relative to the base URL), else 404.
 * - `/sns/...`: the WeChat sign-in server stand-in, see [WeChatAuthHandler].
 *
 * The cities come from [dataFile], a JSON array of CityBean objects with its @SerializedName keys
 * (cn, cc, izy, iv, cs, sc, fv, av, ap, isf, pn, lp, ir), read at [start]; `${server}` in any value
 * becomes this server's own URL ([serverUrl]). Default file: the system property
 * `cityserver.data`, else [DEFAULT_DATA] (relative to the working directory, the project root).
 *
 * Runs reach it under AppConfig's host names with the JVM setting
 * `-Djdk.net.hosts.file=stubs/cn/com/pelrara/stub/server/hosts` (inspect.example and
 * api.weixin.qq.com → 127.0.0.1) and the server on port 80.
 */
class CityServer @JvmOverloads constructor(
        port: Int = 80,
        private val dataFile: File = File(System.getProperty("cityserver.data") ?: DEFAULT_DATA),
        private val staticDir: File? = null,
        /** WeChat app id → secret that the WeChat stand-in accepts; empty: any non-empty app id. */
        wxApps: Map<String, String> = emptyMap()
) {
    var port: Int = port
        private set
    private val gson = Gson()
    private val wechat = WeChatAuthHandler(wxApps) { baseUrl }
    private var socket: ServerSocket? = null
    private var executor: ExecutorService? = null
    private var cities: List<JsonObject> = emptyList()

    /** This server's own URL, e.g. `http://127.0.0.1:8080` (no port part on 80), no trailing slash. */
    val serverUrl: String
        get() = if (port == 80) "http://127.0.0.1" else "http://127.0.0.1:$port"

    /** The URL to put in place of AppConfig's base URL, e.g. for RetrofitUrlManager's "pelrara" domain. */
    val baseUrl: String
        get() = "$serverUrl$BASE_PATH"

    fun start(): CityServer {
        check(socket == null) { "already started" }
        val listening = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        port = listening.localPort
        cities = loadCities()
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "CityServer").apply { isDaemon = true } }
        pool.execute {
            while (!listening.isClosed) {
                val connection = try {
                    listening.accept()
                } catch (e: Exception) {
                    break   // closed by stop()
                }
                pool.execute { serve(connection) }
            }
        }
        socket = listening
        executor = pool
        return this
    }

    fun stop() {
        socket?.close()
        executor?.shutdownNow()
        socket = null
        executor = null
    }

    private fun loadCities(): List<JsonObject> {
        val text = dataFile.readText(Charsets.UTF_8).replace("\${server}", serverUrl)
        return JsonParser.parseString(text).asJsonArray.map { it.asJsonObject }
    }

    /** An answer: status, content type, body. */
    internal class Reply(val status: Int, val contentType: String, val body: ByteArray) {
        constructor(status: Int, contentType: String, text: String) : this(status, contentType, text.toByteArray(Charsets.UTF_8))
    }

    /**
     * One request: [path] percent-decoded, [params] from the query and a form body. A small HTTP/1.1
     * server of its own, because the JDK's com.sun.net.httpserver refuses the app's request lines:
     * Retrofit sends the JSON params unencoded (`params={%22city%22:320100}`), and '{' is not
     * allowed in a java.net.URI.
     */
    private class Request(val method: String, val path: String, val params: MutableMap<String, String>)

    private fun serve(connection: Socket) {
        connection.use { conn ->
            conn.soTimeout = 10_000
            val input = BufferedInputStream(conn.getInputStream())
            val reply = try {
                route(readRequest(input) ?: return)
            } catch (e: Exception) {
                Reply(if (e is IllegalArgumentException) 400 else 500, "text/plain; charset=utf-8", e.toString())
            }
            val head = "HTTP/1.1 ${reply.status} ${if (reply.status < 400) "OK" else "Error"}\r\n" +
                    "Content-Type: ${reply.contentType}\r\nContent-Length: ${reply.body.size}\r\nConnection: close\r\n\r\n"
            conn.getOutputStream().apply {
                write(head.toByteArray(Charsets.ISO_8859_1))
                write(reply.body)
                flush()
            }
        }
    }

    private fun readRequest(input: InputStream): Request? {
        val requestLine = readLine(input) ?: return null
        val parts = requestLine.split(' ')
        require(parts.size == 3) { "bad request line: $requestLine" }
        val headers = HashMap<String, String>()
        while (true) {
            val line = readLine(input) ?: break
            if (line.isEmpty()) break
            headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':', "").trim()
        }
        val length = headers["content-length"]?.toInt() ?: 0
        val body = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = input.read(body, read, length - read)
            if (n < 0) break
            read += n
        }
        val target = parts[1]
        val params = parseForm(target.substringAfter('?', ""))
        if (headers["content-type"]?.startsWith("application/x-www-form-urlencoded") == true) {
            params.putAll(parseForm(body.toString(Charsets.UTF_8)))
        }
        // '+' is a plain character in a path, unlike in a query
        val path = URLDecoder.decode(target.substringBefore('?').replace("+", "%2B"), "UTF-8")
        return Request(parts[0], path, params)
    }

    /** A CRLF-ended line (ISO-8859-1), or null at the end of the stream. */
    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (line.isEmpty()) null else line.toString()
            if (c == '\n'.code) return line.toString().removeSuffix("\r")
            require(line.length < 16_384) { "line too long" }
            line.append(c.toChar())
        }
    }

    private fun route(request: Request): Reply = when {
        request.path == "${BASE_PATH}home/MIServlet/httpProcess.htm" -> process(request.params)
        request.path.startsWith("/sns/") -> wechat.handle(request.path, request.params)
        request.path.startsWith("/city/") -> cityPage(request.path)
        request.path.startsWith(BASE_PATH) && request.method == "GET" -> staticFile(request.path)
        else -> Reply(404, "text/plain; charset=utf-8", "not found: ${request.path}")
    }

    private fun process(params: Map<String, String>): Reply {
        return when (val function = params["functionName"]) {
            "loginPelrara" -> commonResult(cities, 0, "")
            "getCityInfo" -> {
                val code = try {
                    JsonParser.parseString(params["params"] ?: "").asJsonObject.get("city").asInt
                } catch (e: Exception) {
                    return commonResult(null, 1, "bad params: ${params["params"]}")
                }
                val city = cities.firstOrNull { it.get("cc")?.asInt == code }
                if (city == null) commonResult(null, 1, "unknown city $code") else commonResult(listOf(city), 0, "")
            }
            else -> commonResult(null, 1, "unknown functionName $function")
        }
    }

    private fun commonResult(list: List<JsonObject>?, errorCode: Int, errorDesc: String): Reply {
        val result = JsonObject()
        if (list != null) result.addProperty("dataList", gson.toJson(JsonArray().apply { list.forEach { add(it) } }))
        result.addProperty("errorCode", errorCode)
        result.addProperty("errorDesc", errorDesc)
        return Reply(200, "application/json; charset=utf-8", gson.toJson(result))
    }

    private fun cityPage(path: String): Reply {
        val code = path.removePrefix("/city/").substringBefore('/').toIntOrNull()
        val city = cities.firstOrNull { it.get("cc")?.asInt == code }
                ?: return Reply(404, "text/plain; charset=utf-8", "no city $path")
        val name = city.get("cn")?.asString ?: ""
        val html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>$name</title></head>\n" +
                "<body><h1>$name</h1><p>${path.escapeHtml()}</p></body></html>\n"
        return Reply(200, "text/html; charset=utf-8", html)
    }

    private fun staticFile(path: String): Reply {
        val dir = staticDir?.canonicalFile
        val file = dir?.let { File(it, path.removePrefix(BASE_PATH)).canonicalFile }
        if (dir == null || file == null || !file.path.startsWith(dir.path + File.separator) || !file.isFile) {
            return Reply(404, "text/plain; charset=utf-8", "not found: $path")
        }
        val type = when (file.extension.lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "apk" -> "application/vnd.android.package-archive"
            "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        return Reply(200, type, file.readBytes())
    }

    private fun parseForm(raw: String): MutableMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (pair in raw.split('&')) {
            if (pair.isEmpty()) continue
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            map[key] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
        return map
    }

    private fun String.escapeHtml() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        const val BASE_PATH = "/MobileInspectServer/"
        const val DEFAULT_DATA = "stubs/cn/com/pelrara/stub/server/cities.json"

        /**
         * Starts the server until the process ends. Arguments, all optional:
         * `[port (80)] [data file (DEFAULT_DATA)] [static folder] [wxAppId:wxSecret]`.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val wxApps = args.getOrNull(3)?.let { mapOf(it.substringBefore(':') to it.substringAfter(':', "")) } ?: emptyMap()
            val server = CityServer(
                    args.getOrNull(0)?.toInt() ?: 80,
                    File(args.getOrNull(1) ?: System.getProperty("cityserver.data") ?: DEFAULT_DATA),
                    args.getOrNull(2)?.let { File(it) },
                    wxApps).start()
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("CityServer: ${server.baseUrl} (cities), ${server.serverUrl}/city/<code>/ (city pages), ${server.serverUrl}/sns/ (WeChat)")
            CountDownLatch(1).await()
        }
    }
}
