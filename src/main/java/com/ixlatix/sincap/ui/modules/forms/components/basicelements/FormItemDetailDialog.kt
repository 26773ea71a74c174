/*
 * Shows a dialog with the details of a single form question. The header labels come from the
 * item's scheme: its type description, name and description. RenderDetails then picks a
 * type-specific renderer from the item's runtime class. Each renderer casts the item's formScheme
 * to the matching scheme class and prints Spanish labels from scheme flags and from values
 * evaluated on the item. A close button hands control back through onClose.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.formsscheme.BarcodeScheme
import com.ixlatix.sincap.forms.formsscheme.BoolScheme
import com.ixlatix.sincap.forms.formsscheme.CanvasScheme
import com.ixlatix.sincap.forms.formsscheme.DateScheme
import com.ixlatix.sincap.forms.formsscheme.ExpressionScheme
import com.ixlatix.sincap.forms.formsscheme.GpsScheme
import com.ixlatix.sincap.forms.formsscheme.ImageScheme
import com.ixlatix.sincap.forms.formsscheme.InventariosScheme
import com.ixlatix.sincap.forms.formsscheme.NumberScheme
import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.formsscheme.StringScheme
import com.ixlatix.sincap.forms.formsscheme.TimeScheme
import com.ixlatix.sincap.forms.models.BarcodeFormItem
import com.ixlatix.sincap.forms.models.BoolFormItem
import com.ixlatix.sincap.forms.models.CanvasFormItem
import com.ixlatix.sincap.forms.models.DateFormItem
import com.ixlatix.sincap.forms.models.ExpressionFormItem
import com.ixlatix.sincap.forms.models.GpsFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.ImageFormItem
import com.ixlatix.sincap.forms.models.InventariosFormItem
import com.ixlatix.sincap.forms.models.NumberFormItem
import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.forms.models.SelectFormItem
import com.ixlatix.sincap.forms.models.StringFormItem
import com.ixlatix.sincap.forms.models.TimeFormItem
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.AdvancedBaseDialogContainer
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

/**
 * Root composable of the dialog. Clicking the button only invokes onClose, so the dialog stays
 * visible until the caller removes it from composition.
 */
@Composable
fun FormItemDetailDialog(
    formItem: IFormItem,
    onClose: () -> Unit
) {
    AdvancedBaseDialogContainer(
        title = "Detalle",
        true,
    ) {
        Column(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // All three header labels always render, and the scheme's name and description are
            // shown as they are stored.
            LabelMedium(formItem.formScheme.type.getDescripcion())
            LabelMedium(formItem.formScheme.name)
            LabelMedium(formItem.formScheme.description)
            // Type-specific lines sit between the header labels and the divider, so each renderer
            // only emits labels into this Column.
            RenderDetails(formItem)

            AdvancedSpacer(dividerHeight = 1.dp, topSpacing = 5.dp, bottomSpacing = 5.dp)

            // The click handler does nothing but forward to onClose and holds no state of its own.
            ContainedAdvanceButton(
                modifier = Modifier.fillMaxWidth(),
                text = "Cerrar",
                workingText = "Cerrando",
                false,
                onClick = {
                    onClose()
                }
            )
        }
    }
}

@Composable
fun RenderDetails(formItem: IFormItem) {
    // The branches are checked in order and the first match wins, so a class extending a type
    // listed earlier would get that earlier renderer. A subtype with no branch here adds no detail
    // lines.
    when (formItem) {
        is BarcodeFormItem -> RenderBarcodeDetails(formItem)
        is BoolFormItem -> RenderBoolDetails(formItem)
        is CanvasFormItem -> RenderCanvasDetails(formItem)
        is DateFormItem -> RenderDateDetails(formItem)
        is ExpressionFormItem -> RenderExpressionDetails(formItem)
        is GpsFormItem -> RenderGpsDetails(formItem)
        is ImageFormItem -> RenderImageDetails(formItem)
        is InventariosFormItem -> RenderInventariosDetails(formItem)
        is NumberFormItem -> RenderNumberDetails(formItem)
        is PreciosEspaciosFormItem -> RenderPreciosEspaciosDetails(formItem)
        is RepeatFormItem -> RenderRepeatDetails(formItem)
        is StringFormItem -> RenderStringDetails(formItem)
        is SelectFormItem -> RenderSelectDetails(formItem)
        is TimeFormItem -> RenderTimeDetails(formItem)
    }
}

@Composable
fun RenderTimeDetails(formItem: TimeFormItem) {
    // Every renderer below relies on each item carrying a scheme of the matching class; otherwise
    // this cast throws ClassCastException while composing.
    val scheme = formItem.formScheme as TimeScheme
    LabelMedium("Pregunta para capturar hora")
    // The minimum and maximum labels appear only when the scheme enables them, but the times shown
    // are read from the item rather than from the scheme.
    if(scheme.checkMin){LabelMedium("Hora mínima ${formItem.minTime}")}
    if(scheme.checkMax){LabelMedium("Hora máxima ${formItem.maxTime}")}
    if(scheme.useCurrentTime){LabelMedium("Usar la hora actual")}
}

@Composable
fun RenderSelectDetails(formItem: SelectFormItem) {
    val scheme = formItem.formScheme as SelectScheme
    LabelMedium("Pregunta para capturar de selección")
    // Exactly one of the two selection-mode labels is shown, depending on the scheme flag.
    if(scheme.allowMultiSelection){
        LabelMedium("Tipo de selección múltiple")
    }else{
        LabelMedium("Tipo de selección simple")
    }
}

@Composable
fun RenderRepeatDetails(formItem: RepeatFormItem) {
    // Only the fixed label is rendered, but the cast still throws if the item's scheme is not a
    // RepeatScheme.
    val scheme = formItem.formScheme as RepeatScheme
    LabelMedium("Pregunta para capturar repeticiones de pregunta(s)")
}

@Composable
fun RenderPreciosEspaciosDetails(formItem: PreciosEspaciosFormItem) {
    val scheme = formItem.formScheme as PreciosEspaciosScheme
    LabelMedium("Pregunta para capturar precios y espacios")
    // These four counts are read from the item's evaluated fields and always render, even when
    // they are null.
    LabelMedium("Puertas: ${formItem.puertasEvaluated}")
    LabelMedium("Niveles: ${formItem.nivelesEvaluated}")
    LabelMedium("Frentes: ${formItem.frentesEvaluated}")
    LabelMedium("Planograma: ${formItem.planogramaEvaluated}")
    // The first brand with isAnchor set is shown. For marcas [A(false), B(true), C(true)] the
    // label reads "Marca B". A null value, a null list or no anchor brand produces no label.
    val marca = formItem.value?.marcas?.firstOrNull { it.isAnchor }
    if(marca != null){
        LabelMedium("Marca ${marca.nombre}")
    }
}

@Composable
fun RenderNumberDetails(formItem: NumberFormItem) {
    val scheme = formItem.formScheme as NumberScheme
    LabelMedium("Pregunta para capturar números")
    // Limits come from the item's evaluation getters and appear only when the scheme's check flags
    // are set. The decimal count comes straight from the scheme and is always shown.
    if(scheme.checkMin){LabelMedium("Valor mínimo ${formItem.getMinValueEvaluated()}")}
    if(scheme.checkMax){LabelMedium("Valor máximo ${formItem.getMaxValueEvaluated()}")}
    LabelMedium("Cantidad de decimales ${scheme.decimals}")
}

@Composable
fun RenderInventariosDetails(formItem: InventariosFormItem) {
    val scheme = formItem.formScheme as InventariosScheme
    LabelMedium("Pregunta para capturar inventarios")
}

@Composable
fun RenderImageDetails(formItem: ImageFormItem) {
    val scheme = formItem.formScheme as ImageScheme
    LabelMedium("Pregunta para capturar fotos o imágenes")
}

@Composable
fun RenderGpsDetails(formItem: GpsFormItem) {
    val scheme = formItem.formScheme as GpsScheme
    LabelMedium("Pregunta de geo localización")
}

@Composable
fun RenderExpressionDetails(formItem: ExpressionFormItem) {
    val scheme = formItem.formScheme as ExpressionScheme
    LabelMedium("Pregunta calculada")
}

@Composable
fun RenderDateDetails(formItem: DateFormItem) {
    val scheme = formItem.formScheme as DateScheme
    LabelMedium("Pregunta para fecha")
    // This works like the time renderer: the scheme flags decide visibility, while the item
    // supplies the minimum and maximum dates.
    if(scheme.checkMin){LabelMedium("Fecha mínima ${formItem.minDate}")}
    if(scheme.checkMax){LabelMedium("Fecha máxima ${formItem.maxDate}")}
    if(scheme.useCurrentDate){LabelMedium("Usar la fecha actual")}
}

@Composable
fun RenderCanvasDetails(formItem: CanvasFormItem) {
    val scheme = formItem.formScheme as CanvasScheme
    LabelMedium("Pregunta para capturar firmas")
}

@Composable
fun RenderBoolDetails(formItem: BoolFormItem) {
    val scheme = formItem.formScheme as BoolScheme
    LabelMedium("Pregunta de tipo verdadero/falso (Boleana)")
}

@Composable
fun RenderStringDetails(formItem: StringFormItem) {
    val scheme = formItem.formScheme as StringScheme
    LabelMedium("Pregunta de texto")
    // The pattern label depends on usePattern. The evaluated minimum and maximum lengths always
    // render, with no check flag to hide them.
    if(scheme.usePattern){LabelMedium("Patrón de captura ${scheme.pattern}")}
    LabelMedium("Longitud mínima ${formItem.minLengthEvaluated}")
    LabelMedium("Longitud máxima ${formItem.maxLengthEvaluated}")
}

@Composable
fun RenderBarcodeDetails(formItem: BarcodeFormItem) {
    val scheme = formItem.formScheme as BarcodeScheme
    LabelMedium("Pregunta de código de barras")
}


@Preview
@Composable
fun FormIteDetailDialogPreview() {
    // The preview builds a model from a dummy string scheme. The cast assumes toModel returns a
    // StringFormItem for that scheme.
    val formItem = FormSchemeHelperDummy.createStringScheme().toModel() as StringFormItem
    // The item's evaluation is generated and applied with the fake log source before composing, so
    // the dialog renders the item in its evaluated state.
    formItem.setExpressionResult(formItem.generateEvaluationResultToUse(LogSource.fakeLogSource), LogSource.fakeLogSource)
    // The dialog is wrapped in SincapTheme so the preview uses the app theme.
    SincapTheme {
        FormItemDetailDialog(
            formItem = formItem,
            onClose = {}
        )
    }
}
