/*
 * Amenities, their reservations and work permits in the stand-in for the property-management server.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.lorrodor.stub.StubServer.Reply
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

private fun failure(text: String) = JsonObject().apply { addProperty("message", text) }

private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")

private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

/**
 * Amenities and their reservations (an hour from the start time) and work permits (whose type of
 * work is a concern subcategory, served by ConcernRoutes).
 */
internal fun StubServer.amenityRoutes() {
    route("GET", "(owner|tenant)/([^/]+)/propertyAmenity") { perProperty(it, "amenities") }

    // Every reservation of the property, whoever made it.
    route("GET", "(owner|tenant)/([^/]+)/propertyAmenity/getReserveAmenity") { perProperty(it, "reservations") }

    // The user's own reservations, asked for by owner_uuid or tenant_uuid.
    route("GET", "(owner|tenant)/([^/]+)/propertyAmenity/getReserve") { req ->
        val reply = perProperty(req, "reservations")
        val user = req.user!!
        when {
            reply.status != 200 -> reply
            req.query("${role(user)}_uuid") != uuid(user) -> Reply(403, failure("Not your reservations"))
            else -> Reply(200, mine(user, reply.body as JsonArray))
        }
    }

    route("POST", "(owner|tenant)/([^/]+)/propertyAmenity/reserve") { req ->
        val reply = perProperty(req, "reservations")
        if (reply.status != 200) return@route reply
        val user = req.user!!
        val property = req.params[1]
        val form = fields(req)
        fun value(name: String) = form[name]?.firstOrNull().orEmpty()
        if (value("${role(user)}_uuid") != uuid(user)) return@route Reply(403, failure("Not your reservation"))
        val amenity = list("amenities", property).map { it.asJsonObject }
            .firstOrNull { it["amenity_id"].asString == value("amenity_id") }
            ?: return@route Reply(422, failure("The selected amenity is invalid."))
        val date = value("start_date")
        val start = try {
            LocalTime.parse(value("start_time"))
        } catch (e: Exception) {
            return@route Reply(422, failure("The start date and start time are required."))
        }
        if (date.isBlank()) return@route Reply(422, failure("The start date and start time are required."))
        val end = start.plusHours(1)
        val reservations = reply.body as JsonArray
        val taken = reservations.map { it.asJsonObject }.any {
            it["amenity_id"].asString == value("amenity_id") && it["start_date"].asString == date &&
                start < LocalTime.parse(it["end_time"].asString) && LocalTime.parse(it["start_time"].asString) < end
        }
        if (taken) {
            return@route Reply(422, failure("The ${amenity["amenity"].asJsonObject["amenity"].asString} is already reserved at that time."))
        }
        val reservation = JsonObject().apply {
            addProperty("id", (reservations.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1)
            addProperty("amenity_id", amenity["amenity_id"].asInt)
            addProperty("property_uuid", property)
            addProperty("owner_uuid", if (role(user) == "owner") uuid(user) else null)
            addProperty("tenant_uuid", if (role(user) == "tenant") uuid(user) else null)
            addProperty("start_date", date)
            addProperty("end_date", date)
            addProperty("start_time", start.format(HH_MM))
            addProperty("end_time", end.format(HH_MM))
            addProperty("status", "Pending")
            addProperty("remarks", value("remarks"))
            addProperty("bill_id", 0)
            addProperty("created_at", now())
            addProperty("updated_at", now())
            add("property", data.getAsJsonArray("properties").first { it.asJsonObject["uuid"].asString == property })
            add("owner", JsonObject().apply {
                addProperty("owner_uuid", user["owner_uuid"]?.takeIf { !it.isJsonNull }?.asString)
                addProperty("owner", user["name"].asString)
            })
            add("amenity", amenity["amenity"])
        }
        reservations.add(reservation)
        Reply(200, JsonObject().apply { addProperty("message", "Reservation submitted"); add("data", reservation) })
    }

    // The user's work permits, asked for by the form fields ownerUuid or tenantUuid.
    route("POST", "(owner|tenant)/([^/]+)/workpermits") { req ->
        val reply = perProperty(req, "workpermits")
        val user = req.user!!
        when {
            reply.status != 200 -> reply
            fields(req)["${role(user)}Uuid"]?.firstOrNull() != uuid(user) -> Reply(403, failure("Not your work permits"))
            else -> Reply(200, mine(user, reply.body as JsonArray))
        }
    }

    route("POST", "(owner|tenant)/([^/]+)/create-workpermits") { req ->
        val reply = perProperty(req, "workpermits")
        if (reply.status != 200) return@route reply
        val user = req.user!!
        val form = fields(req)
        fun value(name: String) = form[name]?.firstOrNull().orEmpty()
        val required = listOf(
            if (role(user) == "owner") "deedofsale_uuid" else "contract_uuid", "work_category", "authorize_representative",
            "contact_person", "concern_subcategory_id", "start_date", "end_date", "name", "mobile_number"
        )
        required.firstOrNull { value(it).isBlank() }?.let {
            return@route Reply(422, failure("The ${it.replace('_', ' ')} field is required."))
        }
        // A permit is for one of the user's own deeds of sale (owner) or lease contracts (tenant).
        val field = required[0]
        val collection = if (role(user) == "owner") "deeds" else "contracts"
        if (mine(user, list(collection, req.params[1])).none { it.asJsonObject["uuid"].asString == value(field) }) {
            return@route Reply(422, failure("The selected ${field.replace('_', ' ')} is invalid."))
        }
        if (value("end_date") < value("start_date")) {
            return@route Reply(422, failure("The end date must be a date after or equal to start date."))
        }
        val permits = reply.body as JsonArray
        val id = (permits.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1
        val permit = JsonObject().apply {
            addProperty("id", id)
            addProperty("reference_no", "WP-%04d".format(id))
            addProperty("property_uuid", req.params[1])
            addProperty("owner_uuid", if (role(user) == "owner") uuid(user) else null)
            addProperty("tenant_uuid", if (role(user) == "tenant") uuid(user) else null)
            for (name in listOf("deedofsale_uuid", "contract_uuid") + required.drop(1) + listOf("personnel", "equipment", "lease", "timeline")) {
                addProperty(name, form[name]?.firstOrNull())
            }
            for (name in listOf("drawings", "personnel_valid_ids")) add(name, JsonArray().apply { form[name].orEmpty().forEach(::add) })
            addProperty("status", "Pending")
            addProperty("created_at", now())
        }
        permits.add(permit)
        Reply(200, permit)
    }
}
