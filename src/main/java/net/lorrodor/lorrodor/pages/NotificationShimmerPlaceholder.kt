/*
 * Draws a loading skeleton shaped like one notification row. It draws two stacked bars on the left
 * and two on the right, and each bar is a Box with an always-visible Accompanist placeholder. The
 * caller passes in the shimmer highlight rather than each bar creating its own. As a ColumnScope
 * extension, it can only be called from inside a Column, where each call adds one skeleton row.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder

@Composable
fun ColumnScope.NotificationShimmerPlaceholder(shimmerHighlight: PlaceholderHighlight) {
    // SpaceBetween pushes the two columns to opposite edges, and CenterVertically keeps them level
    // because both columns have the same height: 20 + 12 + 20 = 52dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each fillMaxWidth fraction is taken from the width the enclosing Column is offered
            // by the Row, not from the screen width.
            Box(
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth(0.2f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
            Spacer(modifier = Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth(0.5f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
        }
        // Alignment.End right-aligns the bars inside this column, so the shorter 0.2f bar lines up
        // under the right edge of the 0.3f bar.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Box(
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth(0.3f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )

            Spacer(modifier = Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth(0.2f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
        }
    }
}
