/*
 * Holds one pet request as immutable values; only tenant_uuid, owner_uuid and remarks may be null,
 * and weight stays text while amount is a Double.
 */
package net.lorrodor.lorrodor.dataclasses

/**
 * Generated equals, hashCode and copy use all thirteen properties.
 */
data class PetRequest(val name: String,
                      val tenant_uuid: String?,
                      val owner_uuid: String?,
                      val type: String,
                      val breed: String,
                      val size: String,
                      val weight: String,
                      val color: String,
                      val gender: String,
                      val remarks: String?,
                      val property_uuid: String,
                      val image: String,
                      val amount: Double
)
