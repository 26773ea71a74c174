/*
 * Renders a repeat form field made of its title, the evaluated minimum and maximum counts, an add
 * button, and a lazy list of entries. Each entry shows a status icon, a 1-based index badge, a
 * clickable legend and a delete icon. Each user action goes to setValue as a RepeatFormValue
 * wrapping a RepeatFormAction: Create with a new UUID, Navigate with the entry's index, or Delete
 * with that index after a confirm dialog. The field keeps no list of its own; it reads
 * repeatFormItem.getItems() on each composition, so entries change only after the owner of
 * setValue applies the action.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.RepeatFormAction
import com.ixlatix.sincap.forms.models.values.RepeatFormValue
import com.ixlatix.sincap.forms.models.values.StringValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.ConfirmDialog
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.BodySmall
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.ui.theme.SincapTheme

import java.util.UUID
import androidx.compose.foundation.layout.RowScope

/**
 * Holds an add icon with its content description as a composable lambda for a RowScope.
 */
object ComposableSingletonsRepeatFormComposeKt {

    internal val addItemIcon: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.baseline_add_24),
            contentDescription = "Add Item"
        )
    }
}

@Composable
fun RepeatFormCompose(
    repeatFormItem: RepeatFormItem,
    setValue: (UpdateFormItemContainer) -> Unit,
    error: Throwable?
) {
    // Read on every composition. The list is used both for the rows and to find the last index.
    val lista: List<IFormItem> = repeatFormItem.getItems()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FormItemTitle(repeatFormItem)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.padding(start = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The evaluated limits are concatenated as text, for example "Min: 1" and "Max:
                // 5".
                BodySmall("Min: " + repeatFormItem.minQuantityEvaluated)
                Spacer(modifier = Modifier.height(2.dp))
                BodySmall("Max: " + repeatFormItem.maxQuantityEvaluated)
            }
            // Every press generates a new UUID, so two quick presses request two entries with
            // distinct ids.
            Button(
                onClick = {
                    val uuid = UUID.randomUUID().toString()
                    val action: RepeatFormAction = RepeatFormAction.Create(uuid)
                    val value: IFormValue = RepeatFormValue(action)
                    setValue.invoke(UpdateFormItemContainer(value, true, false))
                },
                content = {
                    androidx.compose.material3.Icon(
                        modifier = Modifier
                            .size(
                                25.dp
                            ),
                        painter = painterResource(
                            id = R.drawable.add_repeat_circle
                        ),
                        tint = MaterialTheme.colorScheme.primary,
                        contentDescription = "Icono de agregar a repetidor"
                    )
                }
            )
        }
        // A thin divider in the outlineVariant color separates the header from the list.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.7.dp)
                .background(color = MaterialTheme.colorScheme.outlineVariant)
        )

        // ErrorThrowable is composed only when there is an error to show.
        if (error != null) {
            ErrorThrowable(error)
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keying by uniqueId keeps each row's remembered confirm-dialog flag with its own
            // entry when entries before it are added or removed.
            itemsIndexed(
                lista,
                key = { index: Int, item: IFormItem ->
                    item.uniqueId
                }
            ) { i: Int, item ->
                val last = i == lista.lastIndex
                // The index is captured when the row composes, so the actions refer to positions
                // in lista. Example: deleting the third row sends Delete(2) and tapping it sends
                // Navigate(2).
                RepeatItemRow(
                    item = item,
                    onNavigate = {
                        setValue.invoke(
                            UpdateFormItemContainer(
                                RepeatFormValue(
                                    RepeatFormAction.Navigate(i)
                                ), true, false
                            )
                        )
                    },
                    onDelete = {
                        setValue.invoke(
                            UpdateFormItemContainer(
                                RepeatFormValue(
                                    RepeatFormAction.Delete(i)
                                ), true, false
                            )
                        )
                    },
                    i = i
                )
                // Dividers go only between rows, so three entries get two dividers.
                if (!last) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(0.7.dp)
                            .background(color = MaterialTheme.colorScheme.outlineVariant)
                    )
                }
            }
        }
    }
}

/**
 * Draws one entry. The delete icon only opens a confirm dialog; onDelete runs only if the user
 * accepts.
 */
@Composable
private fun RepeatItemRow(
    onNavigate: () -> Unit,
    onDelete: () -> Unit,
    item: IFormItem,
    i: Int
) {
    val painterOK = painterResource(id = R.drawable.ic_check_24)
    val painterNOK = painterResource(id = R.drawable.ic_close_24)
    val deleteIcon = painterResource(id = R.drawable.trash_can_outline)
    var confirmarBorrarItem by remember { mutableStateOf(value = false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon reflects the entry's own isValidForRepeater flag: a check in the primary
            // color, or a cross in the error color.
            if (item.isValidForRepeater) {
                Icon(
                    modifier = Modifier.padding(end = 5.dp),
                    contentDescription = "Repetidor item sin errores",
                    painter = painterOK,
                    tint = MaterialTheme.colorScheme.primary
                )
            } else {
                Icon(
                    modifier = Modifier.padding(end = 5.dp),
                    contentDescription = "Repetidor con error",
                    painter = painterNOK,
                    tint = MaterialTheme.colorScheme.error
                )
            }
            // The badge shows the 1-based position, so i = 0 displays "1".
            BodyMedium(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                text = (i + 1).toString(),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Only the legend text navigates; the icon and badge do not respond to taps.
            BodyMedium(
                modifier = Modifier
                    .clickable {
                        onNavigate.invoke()
                    }
                    .padding(start = 3.dp),
                text = item.legendForRepeater
            )
        }
        Icon(
            modifier = Modifier
                .padding(end = 5.dp)
                .clickable {
                    // The tap only raises the flag; the dialog below is composed on the next
                    // recomposition.
                    confirmarBorrarItem = true
                },
            contentDescription = "Borrar item de repetidor",
            painter = deleteIcon,
            tint = MaterialTheme.colorScheme.error
        )

        if (confirmarBorrarItem) {
            val title = stringResource(R.string.repeat_delete_item_title)
            val subTitle = stringResource(R.string.repeat_delete_item_subtitle)
            // The flag is reset before onDelete is called, so the dialog closes whether the user
            // accepts or cancels.
            ConfirmDialog(title = title,
                subTitle = subTitle,
                callback = { aceptar: Boolean ->
                    confirmarBorrarItem = false
                    if (aceptar) {
                        onDelete.invoke()
                    }
                })
        }
    }
}

@Preview(
    name = "RepeatFormPreview",
    showBackground = true,
    device = Devices.PIXEL_C
)
@Composable
fun RepeatFormComposePreview() {
    // The preview sets the parent before evaluating the repeat item and follows the same order for
    // each entry: create, evaluate, then set a value.
    val formModel = FormModel("123", "schema", "FormName", 1, "123")
    val scheme = FormSchemeHelperDummy.createRepeatScheme(
        listOf(
            FormSchemeHelperDummy.createStringScheme()
        )
    )
    val log = LogSource.fakeLogSource
    val repeatModel = scheme.toModel() as RepeatFormItem
    repeatModel.setParent(formModel)
    val evaluation = repeatModel.generateEvaluationResultToUse(log)
    repeatModel.setExpressionResult(evaluation, log)

    // Two entries are created and evaluated, and each is given a StringValue, so the list shows
    // two rows with a status icon and legend.
    val item1 = repeatModel.createNewItem(log)
    item1.setExpressionResult(item1.generateEvaluationResultToUse(log), log)
    item1.setValue(StringValue("Some value"), log) {}
    val item2 = repeatModel.createNewItem(log)
    item2.setExpressionResult(item2.generateEvaluationResultToUse(log), log)
    item2.setValue(StringValue("Some value"), log) {}
    val error: Throwable? = null
    SincapTheme {
        RepeatFormCompose(repeatModel,
            {}, error)
    }
}
