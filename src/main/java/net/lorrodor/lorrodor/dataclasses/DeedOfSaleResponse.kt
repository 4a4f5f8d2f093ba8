package net.lorrodor.lorrodor.dataclasses

/**
 * The reply to a deed-of-sale update: a message and the deed as stored.
 */
data class DeedOfSaleResponse(
    val message: String?,
    val data: DeedOfSale?
)
