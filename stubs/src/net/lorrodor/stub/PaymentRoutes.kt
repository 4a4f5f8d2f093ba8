/*
 * Modes of payment and payment requests in the stand-in for the property-management server.
 */
package net.lorrodor.stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Modes of payment and payment requests (stubs/data/payments.json). Processing a batch stores one
 * pending payment request per chosen bill, all with one new batch number and the uploaded proofs,
 * and marks those bills "pending" until the office reviews them.
 */
internal fun StubServer.paymentRoutes() {
    route("GET", "mode-of-payment") { StubServer.Reply(200, data.getAsJsonArray("modes_of_payment")) }

    route("GET", "(owner|tenant)/([^/]+)/payment-requestsV2") { req ->
        perProperty(req, "payment_requests").also { r ->
            (r.body as? JsonArray)?.let { all -> r.body = JsonArray().apply { mine(req.user!!, all).reversed().forEach(::add) } }
        }
    }

    route("POST", "(owner|tenant)/([^/]+)/payment-requestsV2/process") { req ->
        val allowed = perProperty(req, "payment_requests")
        if (allowed.status != 200) return@route allowed
        val user = req.user!!
        val property = req.params[1]
        val form = fields(req)
        fun invalid(text: String) = StubServer.Reply(422, JsonObject().apply { addProperty("message", text) })

        val mode = data.getAsJsonArray("modes_of_payment").map { it.asJsonObject }
            .firstOrNull { it["id"].asString == form["mode_of_payment_id"]?.firstOrNull() }
            ?: return@route invalid("The selected mode of payment is invalid.")
        val billNos = form["bills"].orEmpty()
        if (billNos.isEmpty()) return@route invalid("Select at least one bill.")
        val proofs = form["proof_of_payment"].orEmpty()
        if (proofs.isEmpty()) return@route invalid("The proof of payment is required.")
        val myBills = mine(user, list("bills", property)).map { it.asJsonObject }
        val bills = billNos.map { no ->
            myBills.firstOrNull { it["bill_no"].asString == no } ?: return@route invalid("Bill $no is not yours.")
        }
        bills.firstOrNull { it["status"].asString != "unpaid" }
            ?.let { return@route invalid("Bill ${it["bill_no"].asString} is already ${it["status"].asString}.") }

        val requests = list("payment_requests", property)
        val all = data.getAsJsonObject("payment_requests").entrySet().flatMap { it.value.asJsonArray.map { r -> r.asJsonObject } }
        val batchNo = "BATCH-%04d".format((all.map { it["batch_no"].asString.substringAfter('-').toInt() }.maxOrNull() ?: 0) + 1)
        var nextId = (all.maxOfOrNull { it["id"].asInt } ?: 0) + 1
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        val proofJson = JsonArray().apply { proofs.forEach(::add) }.toString()
        for (bill in bills) {
            requests.add(JsonObject().apply {
                addProperty("id", nextId++)
                addProperty("batch_no", batchNo)
                addProperty("status", "pending")
                addProperty("created_at", now)
                addProperty("amount", bill["bill"].asDouble)
                addProperty("mode_of_payment", mode["mode_of_payment"].asString)
                addProperty("mode_of_payment_id", mode["id"].asInt)
                add("reason_for_rejection", JsonNull.INSTANCE)
                addProperty("proof_of_payment", proofJson)
                for (name in listOf("bank_name", "check_reference_no", "date_deposited", "recipient_uuid")) {
                    addProperty(name, form[name]?.firstOrNull())
                }
                addProperty("bill_no", bill["bill_no"].asString)
                add("bill", JsonObject().apply { listOf("id", "bill_no", "particular", "unit").forEach { add(it, bill[it]) } })
                addProperty("owner_uuid", if (role(user) == "owner") uuid(user) else null)
                addProperty("tenant_uuid", if (role(user) == "tenant") uuid(user) else null)
            })
            bill.addProperty("status", "pending")
        }
        StubServer.Reply(200, JsonObject().apply {
            addProperty("message", "Payment request submitted.")
            addProperty("batch_no", batchNo)
        })
    }
}
