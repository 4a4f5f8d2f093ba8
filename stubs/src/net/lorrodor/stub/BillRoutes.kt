package net.lorrodor.stub

/** Bills per property, the user's own only (BillService.getBills). */
internal fun StubServer.billRoutes() {
    route("GET", "(owner|tenant)/([^/]+)/billsV2") { perProperty(it, "bills").also { r -> (r.body as? com.google.gson.JsonArray)?.let { b -> r.body = mine(it.user!!, b) } } }
}
