/*
 * Gate passes and visitors in the stand-in for the property-management server.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.lorrodor.stub.StubServer.Reply

/**
 * Gate passes and visitors (GatePassService, VisitorService): the user's gate passes per property
 * and creating one (pending, with its items and authorized person); the user's visitors, adding
 * one from the posted form (its valid ID stored under /storage/) and exporting one as a CSV file.
 */
internal fun StubServer.gateVisitorRoutes() {
    route("GET", "(owner|tenant)/([^/]+)/gate-pass") { req ->
        perProperty(req, "gate_passes").also { r -> (r.body as? JsonArray)?.let { r.body = mine(req.user!!, it) } }
    }

    route("POST", "(owner|tenant)/([^/]+)/gate-pass/create") { req ->
        val reply = perProperty(req, "gate_passes")
        val passes = reply.body as? JsonArray ?: return@route reply
        val body = JsonParser.parseString(req.body).asJsonObject
        fun text(key: String) = body[key]?.takeIf { !it.isJsonNull }?.asString
        val unit = mine(req.user!!, list("units", req.params[1])).map { it.asJsonObject }
            .firstOrNull { it["unit_uuid"].asString == text("unit_uuid") } ?: return@route Reply(422, error("The selected unit is invalid."))
        if (text("purpose") !in setOf("movein", "moveout")) return@route Reply(422, error("The selected purpose is invalid."))
        if (text("valid_until").isNullOrBlank()) return@route Reply(422, error("The valid until field is required."))
        val id = data.getAsJsonObject("gate_passes").entrySet().flatMap { it.value.asJsonArray }
            .maxOfOrNull { it.asJsonObject["id"].asInt }.let { (it ?: 0) + 1 }
        val pass = JsonObject().apply {
            addProperty("id", id)
            addProperty("reference_no", "GP-%04d".format(id))
            addProperty("status", "pending")
            add("unit", unit)
            addProperty("unit_uuid", unit["unit_uuid"].asString)
            addProperty("purpose", text("purpose"))
            addProperty("is_urgent", if (text("is_urgent") == "1") 1 else 0)
            add("description", JsonNull.INSTANCE)
            add("requester", JsonObject().apply { add("name", req.user["name"]) })
            add("authorized_personnel", JsonArray().apply { body["authorized_personnel"]?.takeIf { it.isJsonObject }?.let(::add) })
            addProperty("mobile_number", text("mobile_number"))
            addProperty("plate_number", text("plate_number").orEmpty())
            addProperty("type_of_vehicle", text("type_of_vehicle"))
            add("gate_pass_particular", JsonArray().apply {
                body["particulars"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }?.forEach { p ->
                    add(JsonObject().apply {
                        add("inventory", JsonObject().apply { add("inventory", p["inventory"]) })
                        add("quantity", p["quantity"])
                        add("remarks", p["remarks"] ?: JsonNull.INSTANCE)
                    })
                }
            })
            addProperty("valid_until_at", text("valid_until"))
            add("remarks", JsonNull.INSTANCE)
            addProperty("owner_uuid", text("owner_uuid"))
            addProperty("tenant_uuid", text("tenant_uuid"))
        }
        passes.add(pass)
        Reply(201, pass)
    }

    route("GET", "(owner|tenant)/([^/]+)/visitor/([^/]+)") { req ->
        if (req.params[2] != uuid(req.user!!)) return@route Reply(403, error("Not your visitors"))
        perProperty(req, "visitors").also { r -> (r.body as? JsonArray)?.let { r.body = mine(req.user, it) } }
    }

    route("POST", "(owner|tenant)/([^/]+)/visitor/create") { req ->
        val reply = perProperty(req, "visitors")
        val visitors = reply.body as? JsonArray ?: return@route reply
        val form = fields(req).mapValues { it.value.first() }
        val property = req.params[1]
        val unit = mine(req.user!!, list("units", property)).map { it.asJsonObject }
            .firstOrNull { it["unit_uuid"].asString == form["unit_uuid"] } ?: return@route Reply(422, error("The selected unit is invalid."))
        if (form["visitor_name"].isNullOrBlank()) return@route Reply(422, error("The visitor name field is required."))
        if (form["valid_id"].isNullOrBlank()) return@route Reply(422, error("The valid id field is required."))
        val count = data.getAsJsonObject("visitors").entrySet().sumOf { it.value.asJsonArray.size() }
        val visitor = JsonObject().apply {
            addProperty("uuid", "vis-%04d".format(count + 1))
            addProperty("visitor", form["visitor_name"])
            addProperty("email", form["visitor_email"])
            addProperty("mobile_number", form["visitor_mobile_number"])
            addProperty("tenant_uuid", form["tenant_uuid"]?.ifBlank { null })
            addProperty("owner_uuid", form["owner_uuid"]?.ifBlank { null })
            addProperty("unit_uuid", unit["unit_uuid"].asString)
            addProperty("property_uuid", property)
            addProperty("arrived_at", form["arrival_datetime"])
            addProperty("departed_at", form["departure_datetime"]?.ifBlank { null })
            addProperty("reason_to_visit", form["reason_to_visit"]?.ifBlank { null })
            addProperty("valid_id", form["valid_id"])
            addProperty("status", "pending")
            add("unit", unit)
            addProperty("vehicle_model", form["vehicle_model"]?.ifBlank { null })
            addProperty("vehicle_make", form["vehicle_make"]?.ifBlank { null })
            addProperty("vehicle_year", form["vehicle_year"]?.ifBlank { null })
            addProperty("vehicle_plate_no", form["vehicle_plate_no"]?.ifBlank { null })
        }
        visitors.add(visitor)
        Reply(201, visitor)
    }

    route("GET", "(owner|tenant)/([^/]+)/visitor/([^/]+)/export") { req ->
        val reply = perProperty(req, "visitors")
        val visitors = reply.body as? JsonArray ?: return@route reply
        val visitor = mine(req.user!!, visitors).map { it.asJsonObject }.firstOrNull { it["uuid"].asString == req.params[2] }
            ?: return@route Reply(404, error("No such visitor"))
        fun value(key: String) = visitor[key]?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val columns = listOf(
            "Visitor" to value("visitor"), "Email" to value("email"), "Mobile Number" to value("mobile_number"),
            "Unit" to visitor["unit"].asJsonObject["unit"].asString, "Arrival" to value("arrived_at"),
            "Departure" to value("departed_at"), "Reason" to value("reason_to_visit"),
            "Vehicle" to listOf(value("vehicle_make"), value("vehicle_model"), value("vehicle_year")).filter { it.isNotEmpty() }.joinToString(" "),
            "Plate No." to value("vehicle_plate_no"), "Status" to value("status")
        )
        fun csv(values: List<String>) = values.joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" }
        val file = csv(columns.map { it.first }) + "\r\n" + csv(columns.map { it.second }) + "\r\n"
        req.exchange.responseHeaders.add("Content-Type", "text/csv")
        req.exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"visitor-${value("uuid")}.csv\"")
        Reply(200, file.toByteArray())
    }
}

private fun error(text: String) = JsonObject().apply { addProperty("message", text) }
