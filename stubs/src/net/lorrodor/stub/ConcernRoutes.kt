/*
 * Concerns and service requests in the stand-in for the property-management server.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import net.lorrodor.stub.StubServer.Reply

/**
 * Concerns and service requests (ConcernService, ConcernCategoryService, SubCategoryService):
 * categories and subcategories, the user's concerns per property, creating one from the posted
 * form (its image stored under /storage/) and acknowledging one.
 */
internal fun StubServer.concernRoutes() {
    route("GET", "concernCategory") { Reply(200, data.getAsJsonArray("concernCategories")) }
    route("GET", "concernSubcategory") { Reply(200, data.getAsJsonArray("concernSubcategories")) }

    route("GET", "(owner|tenant)/([^/]+)/concern/getConcerns/([^/]+)") { req ->
        if (req.params[2] != uuid(req.user!!)) return@route Reply(403, error("Not your concerns"))
        perProperty(req, "concerns").also { r -> (r.body as? JsonArray)?.let { r.body = mine(req.user, it) } }
    }

    route("POST", "(owner|tenant)/([^/]+)/concern/createConcerns") { req ->
        val reply = perProperty(req, "concerns")
        val concerns = reply.body as? JsonArray ?: return@route reply
        val form = fields(req).mapValues { it.value.first() }
        val property = req.params[1]
        val unit = mine(req.user!!, list("units", property)).map { it.asJsonObject }.firstOrNull { it["unit_uuid"].asString == form["unit_uuid"] }
            ?: return@route Reply(422, error("The selected unit is invalid."))
        val category = data.getAsJsonArray("concernCategories").map { it.asJsonObject }
            .firstOrNull { it["id"].asString == form["category_id"] } ?: return@route Reply(422, error("The selected category is invalid."))
        if (form["subject"].isNullOrBlank() || form["concern"].isNullOrBlank()) return@route Reply(422, error("The subject and concern are required."))
        val id = data.getAsJsonObject("concerns").entrySet().flatMap { it.value.asJsonArray }.maxOfOrNull { it.asJsonObject["id"].asInt }.let { (it ?: 0) + 1 }
        val owner = data.getAsJsonArray("users").map { it.asJsonObject }
            .firstOrNull { !it["owner_uuid"].isJsonNull && it["owner_uuid"] == unit["owner_uuid"] }
        val concern = JsonObject().apply {
            addProperty("id", id)
            addProperty("reference_no", "%s-%04d".format(if (category["category"].asString.equals("maintenance", true)) "SR" else "CN", id))
            addProperty("subject", form["subject"])
            addProperty("concern", form["concern"])
            addProperty("status", "pending")
            add("category", category)
            addProperty("category_id", category["id"].asInt)
            addProperty("subcategory_id", form["subcategory_id"]?.toIntOrNull()?.takeIf { it != 0 })
            add("unit", unit)
            add("owner", owner?.let { JsonObject().apply { add("owner_uuid", it["owner_uuid"]); add("owner", it["name"]) } } ?: JsonNull.INSTANCE)
            addProperty("image", form["image"])
            add("acknowledge_flag", JsonNull.INSTANCE)
            add("remarks", JsonNull.INSTANCE)
            addProperty("type", role(req.user!!))
            addProperty("owner_uuid", form["owner_uuid"]?.ifBlank { null })
            addProperty("tenant_uuid", form["tenant_uuid"]?.ifBlank { null })
            addProperty("mobile_number", form["mobile_number"])
            addProperty("availability_date", form["availability_date"])
            addProperty("availability_time", form["availability_time"])
            addProperty("is_urgent", form["is_urgent"])
            add("fcm_token", JsonNull.INSTANCE)
        }
        concerns.add(concern)
        Reply(201, concern)
    }

    route("PUT", "(owner|tenant)/([^/]+)/concern/acknowledge/(\\d+)") { req ->
        val reply = perProperty(req, "concerns")
        val concerns = reply.body as? JsonArray ?: return@route reply
        val concern = mine(req.user!!, concerns).map { it.asJsonObject }.firstOrNull { it["id"].asString == req.params[2] }
            ?: return@route Reply(404, error("No such concern"))
        val form = fields(req).mapValues { it.value.first() }
        val flag = form["acknowledge_flag"] ?: if (form["acknowledge"] == "true") "1" else null
        if (flag != null) concern.addProperty("acknowledge_flag", flag)
        form["remarks"]?.let { concern.addProperty("remarks", it) }
        form["fcm_token"]?.let { concern.addProperty("fcm_token", it) }
        Reply(200, concern)
    }
}

private fun error(text: String) = JsonObject().apply { addProperty("message", text) }
