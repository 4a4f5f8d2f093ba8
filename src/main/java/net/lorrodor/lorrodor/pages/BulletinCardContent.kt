/*
 * Draws one bulletin as a card body. A horizontal gradient runs from the theme's background colour
 * to its secondary colour. On top sit a row with an icon, the title and the event time, then a
 * description of at most two lines, then a right-aligned pill reading "View More". The class is
 * itself a composable function taking a ColumnScope, so an instance can be passed wherever such
 * content is expected. Theme and bulletin are fixed when it is constructed, and every colour
 * except the description's comes from the theme.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.lorrodor.R
import net.lorrodor.lorrodor.dataclasses.Bulletin
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.utils.DateTimeUtils

/**
 * Holds only the colours and the data to show, so each draw reads them straight from these two
 * fields.
 */
internal class BulletinCardContent(
    private val theme: PropertyColors,
    private val bulletin: Bulletin,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The gradient is applied before the 18dp padding, so it also fills the padded margin
        // around the content.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(
                            theme.background,
                            theme.secondary
                        )
                    )
                )
                .padding(18.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Only one child is given, so SpaceBetween places it at the top of the card.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val annoucementModifier = Modifier.size(33.dp)
                        // The tint replaces the drawable's own colours with theme.primary,
                        // matching the title and date text.
                        Image(
                            painter = painterResource(R.drawable.lorrodor_announcement),
                            contentDescription = "Announcement Icon",
                            modifier = annoucementModifier,
                            colorFilter = ColorFilter.tint(theme.primary)
                        )
                        Spacer(modifier = Modifier.width(6.dp))

                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Limited to one line, so long titles are cut at the end of the row.
                            Text(
                                text = bulletin.title,
                                color = theme.primary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1
                            )
                            // A bulletin with no event_at shows "N/A"; otherwise DateTimeUtils
                            // turns the value into readable text.
                            Text(
                                text = bulletin.event_at?.let { DateTimeUtils.formatReadableDateTime(it) }
                                    ?: "N/A",
                                color = theme.primary,
                                fontSize = 13.sp
                            )

                        }

                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The 60dp end padding keeps the text away from the right edge. Two lines
                        // at most stay visible. The colour is a fixed 80% black rather than a
                        // theme colour.
                        Text(
                            text = bulletin.description,
                            modifier = Modifier.align(alignment = Alignment.TopStart)
                                .padding(end = 60.dp),
                            color = Color.Black.copy(0.8f),
                            fontSize = 16.sp,
                            maxLines = 2
                        )
                    }

                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // RoundedCornerShape(50) is a percentage of the shorter side: at 40dp
                        // height each corner gets a 20dp radius, giving fully round ends. The
                        // border is drawn on the outer bounds before the 16dp horizontal padding,
                        // so the label sits inset from the outline.
                        Box(
                            modifier = Modifier
                                .height(40.dp)
                                .wrapContentWidth()
                                .border(2.dp, theme.primary, RoundedCornerShape(50))
                                .clip(RoundedCornerShape(50))
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "View More",
                                color = theme.primary,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
