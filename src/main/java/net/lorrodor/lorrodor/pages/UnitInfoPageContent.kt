/*
 * Renders a property unit's info card: a gradient box holding a heading, two equal columns of
 * labeled fields and three document rows. The class owns no state. Every field value lives in a
 * MutableState supplied by the caller. Each field reads that value and writes edits back through a
 * setter lambda, and isEditing switches all fields between viewing and editing at once. Each
 * document row pairs the path stored on the DeedOfSale with any Uri kept in pickedFiles under the
 * same key. Picking a file first records that key in pendingPickKey and only then launches the
 * shared file picker.
 */
package net.lorrodor.lorrodor.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.dataclasses.DeedOfSale
import net.lorrodor.lorrodor.ui.theme.PropertyColors

/**
 * Holds only references to state owned by the caller. Composition reads these MutableState and
 * SnapshotStateMap values inside invoke, so a change made here or by the caller recomposes the
 * card. Recreating an instance with the same holders keeps every entered value.
 */
internal class UnitInfoPageContent(
    private val theme: PropertyColors,
    private val deed: DeedOfSale,
    private val owner: MutableState<String>,
    private val isEditing: MutableState<Boolean>,
    private val category: MutableState<String>,
    private val status: MutableState<String>,
    private val occupancy: MutableState<String>,
    private val acceptanceDate: MutableState<String>,
    private val unitNumber: MutableState<String>,
    private val size: MutableState<String>,
    private val remarks: MutableState<String>,
    private val purchasingPrice: MutableState<String>,
    private val turnOverDate: MutableState<String>,
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val navigator: DestinationsNavigator,
    private val pickedFiles: SnapshotStateMap<String, Uri>,
    private val pendingPickKey: MutableState<String?>,
) {
    /**
     * Content of the unit info card.
     *
     * @param columnScope receiver of the enclosing card.
     */
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        /*  Background
         */
        val gradient = Brush.verticalGradient(
            listOf(
                Color.White,
                theme.background
            )
        )

        // The background modifier comes before padding, so the gradient fills the whole box,
        // including the 16dp inset around the content. The gradient runs from white at the top to
        // theme.background at the bottom.
        Box(modifier = Modifier.background(gradient).padding(16.dp)) {

            /*  Content container
             *  - Unit details
             *  - Uploaded files
             */
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                content = {
                    Text(
                        text = "Unit Info",
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Together with the right column, weight 1f splits the row width equally
                        // after the 16dp gap. For example, a 400dp row gives each column (400 −
                        // 16) / 2 = 192dp. Top alignment keeps both columns starting level even
                        // when one column is taller. Status is the only field here with a fixed
                        // option list, "Active" and "Inactive". The other fields take their value
                        // straight from their own state holder.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start,
                            content = {
                                InfoField(
                                    "Owner",
                                    owner.value,
                                    isEditing.value,
                                    true
                                ) { owner.value = it }
                                InfoField(
                                    "Category",
                                    category.value,
                                    isEditing.value,
                                    true
                                ) { category.value = it }
                                DropdownField(
                                    "Status",
                                    status.value,
                                    isEditing.value,
                                    listOf(
                                        "Active",
                                        "Inactive"
                                    )
                                ) { status.value = it }
                                InfoField(
                                    "Occupancy", occupancy.value,
                                    isEditing.value
                                ) { occupancy.value = it }
                                DateInfoField(
                                    "Acceptance Date",
                                    acceptanceDate.value,
                                    isEditing.value
                                ) { acceptanceDate.value = it }
                            }
                        )
                        // Each setter lambda writes only to its own state holder, so editing one
                        // field never changes another. The two date values, acceptanceDate in the
                        // left column and turnOverDate here, both go through DateInfoField rather
                        // than InfoField.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start,
                            content = {
                                InfoField(
                                    "Unit Number",
                                    unitNumber.value,
                                    isEditing.value,
                                    true
                                ) { unitNumber.value = it }
                                InfoField(
                                    "Size", size.value,
                                    isEditing.value
                                ) { size.value = it }
                                InfoField(
                                    "Remarks",
                                    remarks.value,
                                    isEditing.value
                                ) { remarks.value = it }
                                InfoField(
                                    "Purchasing Price",
                                    purchasingPrice.value,
                                    isEditing.value
                                ) { purchasingPrice.value = it }
                                DateInfoField(
                                    "Turn Over Date",
                                    turnOverDate.value,
                                    isEditing.value
                                ) { turnOverDate.value = it }
                            }
                        )
                    }

                    Text(
                        text = "Uploaded Files",
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )

                    // (picked-file key, label, stored document)
                    val filesToShow = listOf(
                        Triple<String, String, String?>("title", "House Rules", deed.title),
                        Triple<String, String, String?>("deed_of_sales", "Deed of Restriction", deed.deed_of_sales),
                        Triple<String, String, String?>("contract", "Fit out Guidelines", deed.contract),
                    )
                    Log.d("Files", filesToShow.toString())

                    for ((key, label, path) in filesToShow) {
                        // The stored path comes from the deed and may be null. pickedFiles[key] is
                        // null until a Uri has been stored under that key. Reading the
                        // SnapshotStateMap during composition makes this row recompose as soon as
                        // an entry for its key appears. The navigator is passed through unchanged.
                        FileRow(
                            label,
                            isEditing.value,
                            path,
                            {
                                // Remember which document the picked file belongs to
                                pendingPickKey.value = key
                                filePicker.launch("*/*")
                            },
                            navigator,
                            pickedFiles[key]
                        )
                    }
                }
            )
        }
    }

}
