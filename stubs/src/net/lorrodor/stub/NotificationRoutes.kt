/*
 * Notifications in the stand-in for the property-management server.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The user's notifications per property; opening one marks it seen. */
internal fun StubServer.notificationRoutes() {
    route("GET", "(owner|tenant)/([^/]+)/notification") { req ->
        perProperty(req, "notifications").also { reply -> (reply.body as? JsonArray)?.let { reply.body = mine(req.user!!, it) } }
    }
    route("PUT", "(owner|tenant)/([^/]+)/notification/([0-9]+)") { req ->
        val denied = perProperty(req, "notifications")
        if (denied.status != 200) return@route denied
        mine(req.user!!, denied.body as JsonArray).map { it.asJsonObject }.firstOrNull { it["id"].asInt == req.params[2].toInt() }
            ?.apply { addProperty("is_seen_flag", 1) }
            ?.let { StubServer.Reply(200, it) } ?: StubServer.Reply(404, JsonObject().apply { addProperty("message", "No such notification") })
    }
}
