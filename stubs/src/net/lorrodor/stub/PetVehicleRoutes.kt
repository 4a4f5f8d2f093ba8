/*
 * The stand-in server's pets, property policies, vehicles and violations (seeded from
 * stubs/data/petsvehicles.json): each user sees their own, registrations store the posted form and
 * files, and an acknowledgement is kept on the violation.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import net.lorrodor.stub.StubServer.Reply
import net.lorrodor.stub.StubServer.Request

internal fun StubServer.petVehicleRoutes() {
    route("GET", "(owner|tenant)/([^/]+)/pet") { req -> ownItems(req, "pets") }
    route("POST", "(owner|tenant)/([^/]+)/pet/register") { req ->
        register(req, "pets", listOf("name", "type", "breed", "image", "vaccination_cert")) { form, item ->
            listOf("name", "type", "breed", "size", "weight", "color", "gender", "remarks", "amount", "image", "vaccination_cert")
                .forEach { item.addProperty(it, form[it]?.firstOrNull()?.ifBlank { null }) }
        }
    }
    // Policies belong to the property, whatever the role in the path.
    route("GET", "(owner|tenant)/([^/]+)/policies") { perProperty(it, "policies", checkRole = false) }
    route("GET", "(owner|tenant)/([^/]+)/vehicle") { req -> ownItems(req, "vehicles") }
    route("POST", "(owner|tenant)/([^/]+)/vehicle/register") { req ->
        register(req, "vehicles", listOf("make", "model", "year", "plate_number", "image", "orocr")) { form, item ->
            listOf("make", "model", "year", "plate_number", "remarks", "image", "orocr")
                .forEach { item.addProperty(it, form[it]?.firstOrNull()?.ifBlank { null }) }
            item.addProperty("avail_sticker", form["avail_sticker"]?.firstOrNull()?.toIntOrNull() ?: 0)
            item.addProperty("user_id", req.user!!["id"].asInt)
            item.addProperty("bill_id", null as String?)
            item.add("owner", JsonObject().apply {
                add("owner_uuid", item["owner_uuid"])
                addProperty("owner", req.user!!["name"].asString)
            })
        }
    }
    route("GET", "violations") { req -> Reply(200, myViolations(req.user!!)) }
    route("PUT", "violation/(\\d+)") { req ->
        val id = req.params[0].toInt()
        val violation = myViolations(req.user!!).map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
            ?: return@route Reply(404, JsonObject().apply { addProperty("message", "No such violation") })
        val form = fields(req)
        form["acknowledgement_flag"]?.firstOrNull()?.toIntOrNull()?.let { violation.addProperty("acknowledgement_flag", it) }
        form["remarks"]?.firstOrNull()?.let { violation.addProperty("remarks", it) }
        violation.addProperty("updated_at", now())
        Reply(200, myViolations(req.user!!))
    }
}

/** The user's items of a per-property collection. */
private fun StubServer.ownItems(req: Request, collection: String): Reply =
    perProperty(req, collection).also { reply -> (reply.body as? JsonArray)?.let { reply.body = mine(req.user!!, it) } }

/**
 * Stores a posted registration for the user in the property: 422 when a [required] field or file is
 * missing; else a new item with the next id, the posted owner/tenant uuids, and what [fill] adds.
 */
private fun StubServer.register(
    req: Request,
    collection: String,
    required: List<String>,
    fill: (Map<String, List<String>>, JsonObject) -> Unit
): Reply {
    val allowed = perProperty(req, collection)
    if (allowed.status != 200) return allowed
    val property = req.params[1]
    val form = fields(req)
    val missing = required.filter { form[it]?.firstOrNull().isNullOrBlank() }
    if (missing.isNotEmpty()) {
        return Reply(422, JsonObject().apply { addProperty("message", "Missing: ${missing.joinToString()}") })
    }
    val all = data.getAsJsonObject(collection).entrySet().flatMap { it.value.asJsonArray }
    val item = JsonObject().apply {
        addProperty("id", (all.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1)
        addProperty("property_uuid", property)
        for (key in listOf("owner_uuid", "tenant_uuid")) {
            addProperty(key, form[key]?.firstOrNull()?.ifBlank { null })
        }
        addProperty("created_at", now())
        addProperty("updated_at", now())
    }
    fill(form, item)
    list(collection, property).add(item)
    return Reply(200, item)
}

/** The user's violations in all of their properties. */
private fun StubServer.myViolations(user: JsonObject): JsonArray = JsonArray().apply {
    user.getAsJsonArray("properties").map { it.asString }.forEach { property -> addAll(mine(user, list("violations", property))) }
}

private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
