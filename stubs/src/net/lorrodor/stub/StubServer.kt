/*
 * Stand-in for the property-management REST server, which can't be had here: the JDK's HTTP
 * server and Gson, seeded from stubs/data.json, kept in memory. It checks credentials and the
 * login token, answers the endpoints that the app's services declare, and serves files under
 * /storage/ (seeded from stubs/storage/).
 */
package net.lorrodor.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer(dataFile: File = File(System.getProperty("stub.data", "stubs/data.json"))) : AutoCloseable {
    private val gson = Gson()
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val storage = mutableMapOf<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = mutableListOf<Route>()

    /** The address to hand the app: its `lorrodor.server` setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    class Request(val exchange: HttpExchange, val params: List<String>, val user: JsonObject?) {
        val body: String by lazy { exchange.requestBody.readBytes().toString(Charsets.UTF_8) }
        fun query(name: String): String? = exchange.requestURI.rawQuery?.split('&')
            ?.map { it.split('=', limit = 2) }?.firstOrNull { it[0] == name }?.getOrNull(1)
            ?.let { URLDecoder.decode(it, "UTF-8") }
    }

    class Reply(val status: Int, var body: Any?)

    private class Route(val method: String, val pattern: Regex, val open: Boolean, val handler: (Request) -> Reply)

    init {
        val stubsDir = dataFile.absoluteFile.parentFile
        stubsDir.resolve("data").listFiles { f -> f.name.endsWith(".json") }?.sorted()?.forEach { file ->
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (key, value) -> data.add(key, value) }
        }
        val storageDir = stubsDir.resolve("storage")
        storageDir.walkTopDown().filter { it.isFile }.forEach { storage[it.relativeTo(storageDir).invariantSeparatorsPath] = it.readBytes() }

        route("POST", "login", open = true) { login(it) }
        route("GET", "info") { Reply(200, it.user) }
        route("PUT", "update") { update(it) }
        route("GET", "propertiesV2") { req -> Reply(200, JsonArray().apply { properties(req.user!!).forEach(::add) }) }
        route("GET", "propertiesInfo") { req ->
            properties(req.user!!).firstOrNull { it["uuid"].asString == req.query("property_uuid") }
                ?.let { Reply(200, it) } ?: Reply(404, message("No such property"))
        }
        route("GET", "(owner|tenant)/([^/]+)/features") { perProperty(it, "features") }
        route("GET", "(owner)/([^/]+)/bulletinsV2") { perProperty(it, "bulletins", checkRole = false) }
        route("GET", "(owner|tenant)/([^/]+)/emergency") { perProperty(it, "emergency") }
        route("GET", "(owner|tenant)/([^/]+)/unitsV2") { req ->
            perProperty(req, "units").also { reply -> (reply.body as? JsonArray)?.let { units -> reply.body = mine(req.user!!, units) } }
        }
        statementRoutes()
        unitRoutes()
        concernRoutes()
        billRoutes()
        paymentRoutes()
        petVehicleRoutes()
        amenityRoutes()
        gateVisitorRoutes()
        notificationRoutes()

        server.createContext("/") { exchange ->
            val reply = try {
                handle(exchange)
            } catch (e: Exception) {
                Reply(500, message(e.toString()))
            }
            val bytes = reply.body as? ByteArray ?: gson.toJson(reply.body).toByteArray()
            if (reply.body !is ByteArray) exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun route(method: String, path: String, open: Boolean = false, handler: (Request) -> Reply) {
        routes += Route(method, Regex("/api/$path/?"), open, handler)
    }

    private fun handle(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path
        if (path.startsWith("/storage/")) {
            return storage[path.removePrefix("/storage/")]?.let { Reply(200, it) } ?: Reply(404, message("No such file"))
        }
        val matches = routes.filter { it.pattern.matches(path) }
        val route = matches.firstOrNull { it.method == exchange.requestMethod }
            ?: return Reply(if (matches.isEmpty()) 404 else 405, message("No route for ${exchange.requestMethod} $path"))
        val params = route.pattern.matchEntire(path)!!.groupValues.drop(1)
        if (route.open) return route.handler(Request(exchange, params, null))
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = users().firstOrNull { it["token"].asString == token } ?: return Reply(401, message("Unauthenticated."))
        return route.handler(Request(exchange, params, user))
    }

    private fun login(req: Request): Reply {
        val body = JsonParser.parseString(req.body).asJsonObject
        val user = users().firstOrNull {
            it["email"].asString == body["email"]?.asString && it["password"].asString == body["password"]?.asString
        } ?: return Reply(401, message("Invalid credentials"))
        return Reply(200, JsonObject().apply { addProperty("message", "Logged in"); add("data", user) })
    }

    private fun update(req: Request): Reply {
        val body = JsonParser.parseString(req.body).asJsonObject
        for ((key, value) in body.entrySet()) {
            if (key in setOf("token", "id", "role_id", "password")) continue
            req.user!!.add(key, if (key == "is_info_confirmed") gson.toJsonTree(value.asString.toInt()) else value)
        }
        return Reply(200, req.user)
    }

    /** A list kept per property ("features", "bulletins", …), for a user of that property and role. */
    fun perProperty(req: Request, collection: String, checkRole: Boolean = true): Reply {
        val (type, property) = req.params
        if (checkRole && type != role(req.user!!)) return Reply(403, message("Not a $type"))
        if (properties(req.user!!).none { it["uuid"].asString == property }) return Reply(403, message("Not your property"))
        return Reply(200, list(collection, property))
    }

    fun list(collection: String, property: String): JsonArray =
        data.getAsJsonObject(collection).let { it.getAsJsonArray(property) ?: JsonArray().also { a -> it.add(property, a) } }

    fun role(user: JsonObject) = if (user["role_id"].asString == "7") "owner" else "tenant"

    /** The user's own uuid for their role: owner_uuid or tenant_uuid. */
    fun uuid(user: JsonObject): String = user["${role(user)}_uuid"].asString

    /** The items of [items] that belong to the user (by owner_uuid or tenant_uuid). */
    fun mine(user: JsonObject, items: JsonArray): JsonArray = JsonArray().apply {
        items.map { it.asJsonObject }.filter { it["${role(user)}_uuid"]?.takeIf { v -> !v.isJsonNull }?.asString == uuid(user) }.forEach(::add)
    }

    /**
     * The fields of a posted form (multipart, url-encoded or JSON), each name with its values; a
     * posted file is stored and its value is its path under /storage/.
     */
    fun fields(req: Request): Map<String, List<String>> {
        val type = req.exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val result = linkedMapOf<String, MutableList<String>>()
        when {
            type.startsWith("multipart/form-data") -> {
                val boundary = "--" + type.substringAfter("boundary=").trim('"')
                val text = req.exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)
                for (part in text.split(boundary).drop(1).dropLast(1)) {
                    val head = part.substringBefore("\r\n\r\n")
                    val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                    val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                    val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                    val value = if (fileName == null) String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) else {
                        "uploads/${storage.size + 1}-$fileName".also { storage[it] = content.toByteArray(Charsets.ISO_8859_1) }
                    }
                    result.getOrPut(name.removeSuffix("[]")) { mutableListOf() } += value
                }
            }
            type.startsWith("application/x-www-form-urlencoded") -> req.body.split('&').filter { it.isNotEmpty() }.forEach {
                val (name, value) = it.split('=', limit = 2).map { v -> URLDecoder.decode(v, "UTF-8") } + ""
                result.getOrPut(name) { mutableListOf() } += value
            }
            else -> JsonParser.parseString(req.body.ifBlank { "{}" }).asJsonObject.entrySet().forEach { (name, value) ->
                result[name] = mutableListOf(if (value.isJsonPrimitive) value.asString else value.toString())
            }
        }
        return result
    }

    private fun users(): List<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }

    private fun properties(user: JsonObject): List<JsonObject> {
        val mine = user.getAsJsonArray("properties").map(JsonElement::getAsString)
        return data.getAsJsonArray("properties").map { it.asJsonObject }.filter { it["uuid"].asString in mine }
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    override fun close() = server.stop(0)
}
