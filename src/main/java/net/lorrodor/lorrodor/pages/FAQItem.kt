/*
 * Pairs one FAQ question with its answer, held as a list of strings.
 */
package net.lorrodor.lorrodor.pages

data class FAQItem(
    val question: String,
    val answer: List<String>
)
