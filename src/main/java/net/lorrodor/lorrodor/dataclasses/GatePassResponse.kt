/*
 * Mirrors the JSON of a listed gate pass for Gson, which matches fields by their snake_case names.
 * A pass nests its unit, its requester, a list of personnel and a list of items. Each item in turn
 * nests its inventory entry.
 */
package net.lorrodor.lorrodor.dataclasses

/**
 * A gate pass as the server lists it. status is pending, approved or rejected (null counts as
 * pending); is_urgent is 1 for an urgent pass; remarks hold the reason a pass was declined.
 */
data class GatePassResponse(
    val status: String?,
    val unit: Unit,
    val purpose: String?,
    val is_urgent: Int,
    val description: String?,
    val requester: GatePassRequester?,
    val authorized_personnel: List<AuthorizedPersonnel>?,
    val plate_number: String,
    val gate_pass_particular: List<GatePassParticular>,
    val valid_until_at: String?,
    val remarks: String?
)

/** Who asked for the pass. */
data class GatePassRequester(
    val name: String?
)

/** One item going through the gate, with the inventory entry it names. */
data class GatePassParticular(
    val inventory: GatePassInventory?,
    val quantity: Int,
    val remarks: String?
)

/**
 * Holds the item's inventory name, which is null when the server sends none.
 */
data class GatePassInventory(
    val inventory: String?
)
