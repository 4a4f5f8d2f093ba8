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
 * An instance can be passed directly wherever column-scoped composable content is expected,
 * carrying its theme and bulletin with it.
 */
class BulletinCardContent(
    private val theme: PropertyColors, private val bulletin: Bulletin
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun ColumnScope.invoke() {

        // The gradient is applied before the padding, so it fills the whole card while only the
        // content is inset by 18dp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(theme.background, theme.secondary)
                    )
                )
                .padding(18.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {


                Column(
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                ) {
                    // Icon with title and date
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The tint recolours the drawable to theme.primary whatever colours the
                        // resource itself uses.
                        Image(
                            painter = painterResource(R.drawable.lorrodor_announcement),
                            contentDescription = "Announcement Icon",
                            modifier = Modifier.size(33.dp),
                            colorFilter = ColorFilter.tint(theme.primary)
                        )
                        Spacer(Modifier.width(6.dp))
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The formatter is only called when event_at is non-null; a bulletin
                            // without a time shows "N/A" instead.
                            val date =
                                bulletin.event_at?.let { DateTimeUtils.formatReadableDateTime(it) }
                                    ?: "N/A"
                            // Long titles are cut to a single line so the date stays directly
                            // below the icon row.
                            Text(
                                text = bulletin.title,
                                color = theme.primary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1
                            )
                            Text(text = date, color = theme.primary, fontSize = 13.sp)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The text is capped at two lines, and the 60dp end padding makes it wrap
                        // short of the card's right edge.
                        Text(
                            text = bulletin.description,
                            color = Color.Black.copy(alpha = 0.8f),
                            fontSize = 16.sp,
                            maxLines = 2,
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(end = 60.dp)
                        )
                    }
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // RoundedCornerShape(50) rounds each corner by 50% of the size, so the
                        // 40dp height gives 20dp radii and a pill outline. The border comes before
                        // the padding, so it traces the outer edge and the 16dp inset applies only
                        // to the label inside.
                        Box(
                            modifier = Modifier
                                .height(40.dp)
                                .wrapContentWidth()
                                .border(width = 2.dp, color = theme.primary, shape = RoundedCornerShape(50))
                                .clip(RoundedCornerShape(50))
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(text = "View More", color = theme.primary, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
