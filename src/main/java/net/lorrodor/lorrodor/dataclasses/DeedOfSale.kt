package net.lorrodor.lorrodor.dataclasses

/**
 * The deed of sale of one unit, with its owner and unit. Dates stay raw strings; the document
 * fields hold storage paths (served under BASE_DOMAIN/storage/) and are null when nothing is on file.
 */
data class DeedOfSale(
    val uuid: String?,
    val property_uuid: String?,
    val owner: Owner,
    val unit: Unit,
    val price: String?,
    val status: String?,
    val turnover_at: String?,
    val acceptance_at: String?,
    val remarks: String?,
    val contract: String?,
    val title: String?,
    val tax_declaration: String?,
    val deed_of_sales: String?,
    val contract_to_sell: String?,
    val certificate_of_membership: String?,
    val business_permit: String?
)
