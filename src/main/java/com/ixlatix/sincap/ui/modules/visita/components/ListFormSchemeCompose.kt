/*
 * Renders a searchable list of visit form schemes with Jetpack Compose. The search text lives in
 * local remembered state. On every recomposition the incoming list is filtered by a
 * case-insensitive substring match on the scheme name and then sorted by name, which leaves the
 * caller's list untouched. Rows for schemes that already have a form (formId not null) show
 * validity and pending icons plus a delete icon. Tapping a row hides the keyboard and hands the
 * scheme to selectScheme, while the trash icon hands a RequestDeleteForm to deleteForm.
 */
package com.ixlatix.sincap.ui.modules.visita.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.modules.visita.dummies.VisitasDummy
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.warning
import com.ixlatix.sincap.viewmodels.visita.valueobjects.RequestDeleteForm
import com.ixlatix.sincap.viewmodels.visita.valueobjects.VisitaSchemes

/**
 * The only state kept here is the filter text. Selection and deletion are reported through the two
 * callbacks, so any change to the data must come back in through formSchemes.
 */
@Composable
fun ListFormSchemeCompose(
    formSchemes: List<VisitaSchemes>,
    selectScheme: (FormScheme) -> Unit,
    deleteForm: (RequestDeleteForm) -> Unit,
) {

    // This can be null when no keyboard controller is available, which is why each hide() call is
    // made with a safe call.
    val controller = LocalSoftwareKeyboardController.current
// region #0. Variables locales
    var filter by remember { mutableStateOf("") }

    // The painters are resolved once per composition and shared by all rows instead of being
    // loaded inside each item.
    val done = painterResource(R.drawable.ic_check_24)
    val error = painterResource(R.drawable.ic_close_24)
    val pending = painterResource(R.drawable.ic_pending_24)
    val trash = painterResource(R.drawable.trash_can_outline)

// endregion

// region #1. Obtener y filtrar la información en local
    val formSchemesFilter = formSchemes
        .filter { i -> i.formScheme.nombre.contains(filter, ignoreCase = true) }
        .sortedBy { i -> i.formScheme.nombre }
// endregion

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 10.dp, end = 10.dp, top = 0.dp, bottom = 0.dp)
    ) {

        // Each keystroke writes filter, which triggers recomposition and reapplies the filter and
        // the sort. maxLength caps the query at 100 characters, and the Done action only hides the
        // keyboard.
        AdvancedTextInput(
            filter,
            "Buscar",
            { t -> filter = t },
            maxLength = 100,
            modifier = Modifier.fillMaxWidth(),
            imeAction = ImeAction.Done,
            onDone = { controller?.hide() }
        )

        Spacer(modifier = Modifier.height(5.dp))

        TitleMedium(
            "Formularios:",
            fontWeight = FontWeight.Bold,
        )
        // A 0.7 dp rule under the heading, drawn in outlineVariant to match the separators between
        // rows.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.7.dp)
                .background(MaterialTheme.colorScheme.outlineVariant)
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Items are keyed by scheme id, so Compose keeps each item's state with its scheme
            // when the filter removes or reorders rows. Ids must be unique within the list,
            // because LazyColumn rejects duplicate keys.
            itemsIndexed(
                formSchemesFilter,
                key = { _, item -> item.formScheme.id },
                itemContent = { i, row ->
                    val last = i == formSchemesFilter.lastIndex

                    Column(
                        modifier = Modifier
                            .padding(top = 4.dp, bottom = 4.dp)
                            .fillMaxWidth()
                            .clickable(onClick = {
                                controller?.hide()
                                selectScheme(row.formScheme)
                            })
                    ) {
                        // Copied into a local val so the null checks below smart-cast it, which
                        // lets it be passed as a non-null idForm.
                        val formId = row.formId

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives this inner row all the remaining width. That keeps
                            // the trash icon at the right edge and makes long names ellipsize
                            // instead of pushing the icon out.
                            Row(
                                modifier = Modifier.weight(1f),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                val modifierIcon = Modifier.padding(
                                    end = 5.dp
                                )
                                // Status icons appear only for schemes that already have a form. A
                                // scheme without a form shows just its name.
                                if (formId != null) {
                                    // Exactly one of the two is drawn: a primary-tinted check when
                                    // the form is valid, or an error-tinted cross when it is not.
                                    if (row.formIsValid) {
                                        Icon(
                                            done,
                                            contentDescription = "Formulario ${row.formId} sin errores",
                                            modifierIcon,
                                            tint = MaterialTheme.colorScheme.primary
                                        )
                                    } else {
                                        Icon(
                                            error,
                                            contentDescription = "Formulario ${row.formId} con error",
                                            modifierIcon,
                                            tint = MaterialTheme.colorScheme.error
                                        )
                                    }
                                    // Drawn in addition to the validity icon, so a row with a form
                                    // can show one or two status icons.
                                    if (row.formHasPending) {
                                        Icon(
                                            pending,
                                            contentDescription = "Formulario ${row.formId} con error",
                                            modifierIcon,
                                            tint = warning
                                        )
                                    }
                                }
                                // One line with an ellipsis keeps every row the same height
                                // whatever the name's length.
                                BodyMedium(
                                    row.formScheme.nombre,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // Deletion is offered only when a form id exists. The icon has its own
                            // click handler that builds the request from the row's scheme and
                            // formId, and unlike the row click it does not hide the keyboard.
                            if (formId != null) {
                                Icon(
                                    trash,
                                    contentDescription = "Borrar Formulario ${row.formId}",
                                    modifier = Modifier
                                        .padding(end = 5.dp)
                                        .clickable(onClick = {
                                            deleteForm(
                                                RequestDeleteForm(
                                                    formScheme = row.formScheme,
                                                    idForm = formId
                                                )
                                            )
                                        }),
                                    tint = MaterialTheme.colorScheme.error
                                )
                            }
                        }
                    }

                    if (!last) {
                        // The separator goes between rows only. last compares the index with
                        // formSchemesFilter.lastIndex, so for a filtered list of 3 rows, indexes 0
                        // and 1 get a rule and index 2 does not.
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(0.7.dp)
                                .background(MaterialTheme.colorScheme.outlineVariant)
                        )
                    }
                }
            )
        }
    }
}

/**
 * Renders the list in both light and dark themes, using the schemes of VisitasDummy's preview
 * visit.
 */
@PreviewLightDark
@Composable
fun ListFormSchemeComposePreview() {
    SincapTheme {
        // Empty lambdas are passed for both callbacks, so selecting or deleting in the preview has
        // no effect.
        ListFormSchemeCompose(
            formSchemes = VisitasDummy.visitaDummyForPreview.schemes,
            {},
            {}
        )
    }
}
