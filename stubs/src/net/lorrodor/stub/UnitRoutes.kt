/*
 * Units and lease in the stand-in server: the deeds of sale of an owner's units (read, and
 * updated from a multipart form whose files are stored) and the user's lease contracts. A deed or
 * contract is stored with its unit_uuid and answered with the unit from the "units" list.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.lorrodor.stub.StubServer.Reply

/** The fields of a deed that an update may set; size and occupancy belong to its unit. */
private val deedFields = listOf(
    "price", "status", "turnover_at", "acceptance_at", "remarks", "contract", "title", "tax_declaration",
    "deed_of_sales", "contract_to_sell", "certificate_of_membership", "business_permit"
)

internal fun StubServer.unitRoutes() {
    fun unitOf(property: String, item: JsonObject): JsonObject? =
        list("units", property).map { it.asJsonObject }.firstOrNull { it["unit_uuid"].asString == item["unit_uuid"].asString }

    fun withUnit(property: String, item: JsonObject) = item.deepCopy().apply { add("unit", unitOf(property, item)) }

    route("GET", "(owner|tenant)/([^/]+)/deed-of-sales/([^/]*)") { req ->
        val reply = perProperty(req, "deeds")
        val deeds = reply.body as? JsonArray ?: return@route reply
        val (_, property, owner) = req.params
        val unit = req.query("unit_uuid")
        Reply(200, JsonArray().apply {
            mine(req.user!!, deeds).map { it.asJsonObject }
                .filter { it["owner_uuid"].asString == owner && (unit == null || it["unit_uuid"].asString == unit) }
                .forEach { add(withUnit(property, it)) }
        })
    }

    route("POST", "(owner|tenant)/([^/]+)/deed-of-sales/update/([^/]+)") { req ->
        val reply = perProperty(req, "deeds")
        val deeds = reply.body as? JsonArray ?: return@route reply
        val (_, property, uuid) = req.params
        val deed = mine(req.user!!, deeds).map { it.asJsonObject }.firstOrNull { it["uuid"].asString == uuid }
            ?: return@route Reply(404, JsonObject().apply { addProperty("message", "No such deed of sale") })
        val form = fields(req)
        for (name in deedFields) form[name]?.lastOrNull()?.let { deed.addProperty(name, it) }
        val unit = unitOf(property, deed)
        for (name in listOf("size", "occupancy")) form[name]?.lastOrNull()?.let { unit?.addProperty(name, it) }
        Reply(200, JsonObject().apply {
            addProperty("message", "Deed of sale updated")
            add("data", withUnit(property, deed))
        })
    }

    route("GET", "(owner|tenant)/([^/]+)/contractsV2") { req ->
        val reply = perProperty(req, "contracts")
        val contracts = reply.body as? JsonArray ?: return@route reply
        Reply(200, JsonArray().apply { mine(req.user!!, contracts).forEach { add(withUnit(req.params[1], it.asJsonObject)) } })
    }
}
