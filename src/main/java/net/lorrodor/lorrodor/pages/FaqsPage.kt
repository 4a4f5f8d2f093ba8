/*
 * Shows a fixed set of questions and answers about condominium dues, each as a card that opens on
 * tap to show its answer lines. FaqsPage builds the entries and keeps one open-or-closed flag per
 * entry in a remembered snapshot list. It hands each card its position and that shared list, so
 * faqItemContent reads and flips the flag by index. While isLoading is true, ShimmerItem cards
 * take the place of the list. The top bar leads back to the home page or on to the profile page,
 * both given the same property id.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * propertyUuid is only passed on to the two navigation destinations, so the page the user moves to
 * keeps the same property; the FAQ content itself does not use it.
 */
@Composable
fun FaqsPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val context = LocalContext.current
    // The theme comes from the current context, and its primary colour tints both the question
    // titles and the shimmer.
    val theme = SubdomainColors.getTheme(context)
    // Remembered without a key, so the highlight keeps the colour it got at first composition even
    // if the theme later changes.
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(theme.primary.copy(alpha = 0.3f)) }
    // Picks between the placeholder list and the real list below; since it starts false, the FAQ
    // cards show first.
    var isLoading by remember { mutableStateOf(false) }
    // Rebuilt on every recomposition, and its order fixes each entry's index into expandedStates.
    // Each answer is a list of lines, each shown as its own Text. Bullet marks are part of the
    // strings, not added by the layout.
    val faqs = listOf(
        FAQItem(
            "What are the current condominium dues rates?",
            listOf(
                "The approved monthly condominium dues are as follows:",
                "• Residential Units: Php 130.00 per square meter",
                "• Parking Slots: Php 87.00 per square meter",
                "These rates cover the regular operating and maintenance expenses of the condominium."
            )
        ),
        FAQItem(
            "What do condominium dues cover?",
            listOf(
                "• Security services",
                "• Housekeeping and janitorial services",
                "• Utilities for common areas (electricity and water)",
                "• Preventive maintenance and minor repairs",
                "• Landscaping and grounds maintenance",
                "• Administrative and management costs",
                "• Insurance for common areas",
                "• Contribution to the building’s operating and reserve funds"
            )
        ),
        FAQItem(
            "When are condominium dues due?",
            listOf("Condominium dues are payable monthly and are due on or before the prescribed due date as stated in the billing statement.")
        ),
        FAQItem(
            "What happens if condominium dues are not paid on time?",
            listOf(
                "Late payments may be subject to:",
                "• Penalties and interest charges as provided in the Master Deed and Declaration of Restrictions (MDDR)",
                "• Possible suspension of privileges and issuance of gate or facility access restrictions, subject to existing policies"
            )
        ),
        FAQItem(
            "Are parking slots charged separately from residential units?",
            listOf("Yes. Parking slots are billed separately at a rate of Php 87.00 per square meter per month, regardless of whether the parking slot is used or leased.")
        ),
        FAQItem(
            "What is a special assessment?",
            listOf("A special assessment is a one-time or time-bound contribution approved by the Board of Trustees to fund major repairs, capital improvements, or critical maintenance projects that are not fully covered by regular dues.")
        ),
        FAQItem(
            "Why are special assessments necessary?",
            listOf(
                "Special assessments are necessary to:",
                "• Address major building improvements or repairs",
                "• Preserve the safety, integrity, and value of the property",
                "• Ensure long-term sustainability of the condominium",
                "All special assessments are implemented in accordance with the MDDR and approved by the Board of Trustees."
            )
        ),
        FAQItem(
            "Can condominium dues or assessments be waived?",
            listOf("Condominium dues and assessments are generally not waivable, as they are obligations attached to unit ownership. Any exception must be formally approved by the Board of Trustees and supported by valid justification.")
        ),
        FAQItem(
            "Who is responsible for paying condominium dues—the owner or the tenant?",
            listOf("The registered unit owner remains primarily responsible for payment of condominium dues and assessments, even if the unit is leased to a tenant.")
        ),
        FAQItem(
            "How can I pay my condominium dues?",
            listOf(
                "Payments may be made through the following modes:",
                "• Property Management Office",
                "• Authorized banks or payment channels",
                "• Other approved payment methods as announced by management",
                "Please keep your official receipt for reference."
            )
        ),
        FAQItem(
            "Where can I raise concerns or questions regarding my billing?",
            listOf("For billing concerns, clarifications, or account statements, unit owners may contact the Property Management Office during office hours or send a formal inquiry via email.")
        ),
        FAQItem(
            "Who approves the condominium budget and dues?",
            listOf("The Board of Trustees, in accordance with the Condominium Corporation’s By-Laws and MDDR, reviews and approves the annual budget, dues rates, and any special assessments.")
        )
    )

    // One expanded/collapsed flag per FAQ entry, all collapsed initially
    val expandedStates = remember { mutableStateListOf<Boolean>().apply { repeat(faqs.size) { add(false) } } }

    // The light grey container sits behind the white FAQ cards so their edges stand out.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "FAQs",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        if (isLoading) {
            LazyColumn(
                modifier = Modifier.padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Twelve placeholders, the same number as the FAQ entries, so the list has as many
                // rows while loading as after.
                items(12) { ShimmerItem(shimmerHighlight) }
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The card gets its position rather than its own flag so it can write back into
                // the shared list. expandedStates is filled once from faqs.size and must stay the
                // same length as faqs, because an index past its end would throw when the card
                // reads or flips it.
                itemsIndexed(faqs) { index, faq ->
                    faqItemContent(index, faq, theme, expandedStates)
                }
            }
        }
    }
}

/** A grey block that shimmers in place of a card while its page loads. */
@Composable
fun ShimmerItem(shimmerHighlight: PlaceholderHighlight) {
    // Fixed at 64 dp with the placeholder always visible; the empty content lambda leaves only the
    // shimmer to draw.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .placeholder(visible = true, color = Color.LightGray, highlight = shimmerHighlight)
    ) {}
}

/** One question; a tap shows or hides its answer lines. */
@Composable
fun faqItemContent(
    index: Int,
    faq: FAQItem,
    theme: PropertyColors,
    expandedStates: SnapshotStateList<Boolean>
) {
    // The whole card is the tap target. Flipping the flag in the snapshot list triggers
    // recomposition of any card that reads it, so a tap on a closed card opens it and a second tap
    // closes it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expandedStates[index] = !expandedStates[index] },
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The question is always shown, opened or not, in the theme's primary colour.
            Text(faq.question, color = theme.primary, fontWeight = FontWeight.SemiBold)
            // Reading the flag here subscribes this card to it, so the answer lines appear and
            // vanish with each tap while the title above stays in place.
            if (expandedStates[index]) {
                // Each line gets a 6 dp top gap, so a lead-in sentence, its bullets and any
                // closing sentence show as separate rows under the question.
                faq.answer.forEach { Text(it, color = Color.Black, modifier = Modifier.padding(top = 6.dp)) }
            }
        }
    }
}
