/*
 * Renders one form item: when it is present, a full-width column shows its breadcrumb, a spacer,
 * then the item's input through FormItemResolverCompose; when it is null, a single large label
 * replaces the whole column.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.texts.LabelLarge
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer

@Composable
fun AdvanceFormCompose(
    item: IFormItem?,
    currentUpdateId: String,
    setValue: (UpdateFormItemContainer) -> Unit,
    e: Throwable?
) {

    if (item != null ){

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start=5.dp, top = 0.dp, end= 5.dp, bottom = 1.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The breadcrumb comes first because the column arranges children top to bottom.
            BreadcrumbCompose(item)
            AdvancedSpacer()
            // The update id, value callback and error pass through unchanged, so all input
            // handling stays inside the resolver.
            FormItemResolverCompose(item, currentUpdateId, setValue, e)

        }

    }else{
        LabelLarge("La pregunta actual del data source es nulo")
    }
}
