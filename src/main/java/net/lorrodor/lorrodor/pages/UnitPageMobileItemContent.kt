/*
 * Shows one unit as a card in a lazy grid and, when the card is tapped, opens that unit's info
 * page. The tap handler reads the signed-in user when it runs, picks the "owner" or "tenant" view
 * from the role, and passes the property uuid, the owner uuid and the unit's uuid to the
 * destination.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.destinations.destinations.UnitInfoPageDestination

@Composable
fun LazyGridItemScope.unitPageMobileItemContent(
    units: SnapshotStateList<Unit>,
    index: Int,
    nav: DestinationsNavigator,
    user: State<User?>,
    propertyUuid: String,
){
    // remember keeps one click lambda across recompositions until nav, user, index or propertyUuid
    // changes; units[index] is read inside the lambda, so a tap uses the list entry at that index
    // at tap time.
    UnitsCard(unit = units[index], onClick = remember(nav, user, index, propertyUuid) {
        {
            // A role_id equal to "7" opens the owner view; any other role, or a null user, opens
            // the tenant view. A null user also sends an empty owner uuid.
            nav.navigate(
                UnitInfoPageDestination(
                if (user.value?.role_id.equals("7")) {
                    "owner"
                } else {
                    "tenant"
                },
                propertyUuid,
                user.value?.owner_uuid ?: "",
                units[index].unit_uuid,
            ))
        }
    }
    )
}
