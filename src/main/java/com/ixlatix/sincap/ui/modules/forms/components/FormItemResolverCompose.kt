/*
 * Chooses the composable for one form item by its schema type and passes it the item cast to the
 * matching model or adapter class. The cast depends on formScheme.type agreeing with the item's
 * runtime class; if they differ, a ClassCastException is thrown during composition. Most editors
 * receive setValue for reporting changes through an UpdateFormItemContainer. Expression gets only
 * the item and error because it is display-only. Only the Number and String editors also receive
 * currentUpdateId. Types without a branch fall back to labels showing the question's id, name and
 * type description, plus the error if one is present.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.runtime.Composable

import com.ixlatix.sincap.forms.models.BarcodeFormItem
import com.ixlatix.sincap.forms.models.BoolFormItem
import com.ixlatix.sincap.forms.models.DateFormItem
import com.ixlatix.sincap.forms.models.ExpressionFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.InventariosFormItem
import com.ixlatix.sincap.forms.models.NumberFormItem
import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.forms.models.SelectFormItem
import com.ixlatix.sincap.forms.models.StringFormItem
import com.ixlatix.sincap.forms.models.TimeFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.viewmodels.forms.adapters.canvasformitem.CanvasFormItemAdapter
import com.ixlatix.sincap.viewmodels.forms.adapters.gpsformitem.GpsFormItemAdapter
import com.ixlatix.sincap.viewmodels.forms.adapters.imageformitem.ImageFormItemAdapter

@Composable
fun FormItemResolverCompose(
    currentFormItem: IFormItem,
    currentUpdateId: String,
    setValue: (updateContainer: UpdateFormItemContainer) -> Unit,
    e: Throwable?
) {

    // Each branch decides only by formScheme.type, not by the item's class, so the scheme type and
    // the model class must be kept in step when new types are added.
    when (currentFormItem.formScheme.type) {

        SchemaTypes.Barcode -> BarcodeFormCompose(
            barcodeFormItem = currentFormItem as BarcodeFormItem,
            setValue = setValue,
            e = e
        )

        SchemaTypes.Bool -> BoolFormCompose(
            currentFormItem as BoolFormItem,
            setValue,
            e
        )

        // Canvas, Gps and Image items are cast to viewmodel adapter classes rather than form model
        // classes, so items of these types must be built as those adapters.
        SchemaTypes.Canvas -> CanvasFormCompose(
            currentFormItem as CanvasFormItemAdapter,
            setValue,
            e
        )

        SchemaTypes.Date -> DateFormCompose(
            currentFormItem as DateFormItem,
            setValue,
            e
        )

        // No setValue is passed here, so this branch can never send an update back to the caller.
        SchemaTypes.Expression -> ExpressionFormCompose(
            expressionFormItem = currentFormItem as ExpressionFormItem,
            e = e
        )

        SchemaTypes.Gps -> GpsFormCompose(
            currentFormItem as GpsFormItemAdapter,
            setValue,
            e
        )

        SchemaTypes.Image -> ImageFormCompose(
            imageFormItem = currentFormItem as ImageFormItemAdapter,
            setValue = setValue,
            e = e
        )

        SchemaTypes.Inventarios -> InventarioFormCompose(
            inventarioFormItem = currentFormItem as InventariosFormItem,
            setValue = setValue,
            e = e
        )

        // Number and String are the only branches given currentUpdateId, so any use of the current
        // update id by other editors has to be wired through here.
        SchemaTypes.Number -> NumberFormCompose(
            currentFormItem as NumberFormItem,
            currentUpdateId,
            setValue,
            e
        )

        SchemaTypes.PreciosEspacios -> PreciosEspaciosFormCompose(
            currentFormItem as PreciosEspaciosFormItem,
            setValue,
            e
        )

        SchemaTypes.Repeat -> RepeatFormCompose(
            currentFormItem as RepeatFormItem,
            setValue,
            e,
        )

        SchemaTypes.Select -> SelectFacadeCompose(
            currentFormItem as SelectFormItem,
            setValue,
            e
        )

        SchemaTypes.String -> StringFormCompose(
            stringFormItem = currentFormItem as StringFormItem,
            currentUpdateId = currentUpdateId,
            setValue = setValue,
            e = e
        )

        SchemaTypes.Time -> TimeFormCompose(
            currentFormItem as TimeFormItem,
            setValue,
            e
        )

        else -> {

            LabelMedium(
                text = "Pregunta actual Id " + currentFormItem.formScheme.id
            )

            LabelMedium(
                text = "Pregunta actual Nombre " + currentFormItem.formScheme.name
            )

            LabelMedium(
                text = "Pregunta actual Tipo  " + currentFormItem.formScheme.type.getDescripcion()
            )

            // let runs even when e is null, so the if below is what keeps a null error from being
            // passed to ErrorThrowable.
            e.let {

                if (e != null)
                    ErrorThrowable(e)
            }
        }
    }
}
