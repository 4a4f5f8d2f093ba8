/*
 * Bills in the stand-in for the property-management server.
 */
package net.lorrodor.stub

/** Bills: each property's bills, of which a user sees their own (stubs/data/bills.json). */
internal fun StubServer.billRoutes() {
    route("GET", "(owner|tenant)/([^/]+)/billsV2") { perProperty(it, "bills").also { r -> (r.body as? com.google.gson.JsonArray)?.let { b -> r.body = mine(it.user!!, b) } } }
}
