/*
 * Statements of account, finances and collections in the stand-in for the property-management server.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Statements of account with their proofs of payment, the property's finances, collections. */
internal fun StubServer.statementRoutes() {
    route("GET", "(owner|tenant)/([^/]+)/soa") { perProperty(it, "soas") }
    route("GET", "(owner|tenant)/([^/]+)/soa/proof-of-payment/([0-9]+)") { req ->
        val denied = perProperty(req, "proofs")
        if (denied.status != 200) return@route denied
        (denied.body as JsonArray).map { it.asJsonObject }.firstOrNull { it["soa_id"].asLong == req.params[2].toLong() }
            ?.let { StubServer.Reply(200, it) } ?: StubServer.Reply(404, JsonObject().apply { addProperty("message", "No proof of payment") })
    }
    route("POST", "(owner|tenant)/([^/]+)/soa/proof-of-payment") { req ->
        val denied = perProperty(req, "proofs")
        if (denied.status != 200) return@route denied
        val form = fields(req)
        val soaId = form["soa_id"]?.firstOrNull()?.toLongOrNull()
        val attachment = form["attachment"]?.firstOrNull()
        if (soaId == null || attachment == null) return@route StubServer.Reply(422, JsonObject().apply { addProperty("message", "soa_id and attachment are required") })
        val proofs = list("proofs", req.params[1])
        proofs.removeAll { it.asJsonObject["soa_id"].asLong == soaId }
        val proof = JsonObject().apply { addProperty("soa_id", soaId); addProperty("attachment", attachment); addProperty("status", "pending") }
        proofs.add(proof)
        StubServer.Reply(200, proof)
    }
    route("GET", "owner/([^/]+)/financialV2") { req ->
        val property = req.params[0]
        val from = req.query("startDate").orEmpty()
        val to = req.query("endDate").orEmpty()
        val inRange = list("transactions", property).map { it.asJsonObject }.filter { it["date"].asString in from..to }
        fun total(type: String) = inRange.filter { it["type"].asString == type }.sumOf { it["amount"].asDouble }
        StubServer.Reply(200, JsonObject().apply { addProperty("total_income", total("income")); addProperty("total_expense", total("expense")) })
    }
    route("GET", "(owner|tenant)/([^/]+)/collections") { req ->
        perProperty(req, "collections").also { reply -> (reply.body as? JsonArray)?.let { reply.body = mine(req.user!!, it) } }
    }
}
