package net.lorrodor.lorrodor.dataclasses

/**
 * The property's money in and out between two dates.
 */
data class FinancialStats(
    val total_income: Double,
    val total_expense: Double
)
