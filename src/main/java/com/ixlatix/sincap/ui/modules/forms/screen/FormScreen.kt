package com.ixlatix.sincap.ui.modules.forms.screen

import android.util.Log
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.utils.FormSchemeDummyBuilder
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.ConfirmDialog
import com.ixlatix.sincap.ui.components.SimpleWorkingDialog
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.components.topappbar.ActionItem
import com.ixlatix.sincap.ui.modules.forms.components.AdvanceFormCompose
import com.ixlatix.sincap.ui.modules.forms.components.PendingDialog
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.warning
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import com.ixlatix.sincap.viewmodels.forms.IFormsViewModel

/**
 * Main composable screen for displaying and managing a form.
 * Observes state from the [IFormsViewModel] to render the form,
 * handle navigation, and show dialogs (pending items, errors, confirmations).
 * @param idForm The ID of the form to load.
 * @param formsViewModel The [IFormsViewModel] providing the form state and logic.
 */
@Composable
fun FormsScreen(idForm: String, formsViewModel: IFormsViewModel) {

    // Keyed on idForm, so the form is loaded on first composition and again only when idForm
    // changes. Recomposition alone never reloads it.
    LaunchedEffect(key1 = idForm) {
        formsViewModel.loadForm(idForm)
    }

    // Collect state from ViewModel
    val working by formsViewModel.working.collectAsState()
    val currentFormItemContainer by formsViewModel.currentFormItemContainer.collectAsState()
    val isNextFormItemAvailable by formsViewModel.isNextAvailable.collectAsState()
    val isPrevFormItemAvailable by formsViewModel.isPrevAvailable.collectAsState()
    val noMoreFormItemAvailable by formsViewModel.noMoreFormItemAvailable.collectAsState()
    val currentFormItemError by formsViewModel.currentFormItemError.collectAsState()
    val errorWrapper by formsViewModel.errorWrapperStateFlow.collectAsState()
    val pendingItems by formsViewModel.pendingItems.collectAsState()
    var showPendingDialog by remember { mutableStateOf(false) }

    // Build the list of action items for the top bar based on current item pending state
    val actionItems by remember(currentFormItemContainer) {
        // Rebuilt only when currentFormItemContainer changes. The onClick lambdas write
        // showPendingDialog through its delegate, so they still open the pending dialog after the
        // list was cached.
        mutableStateOf(
            when (currentFormItemContainer?.isPending) {
                true -> {
                    Log.d("FormScreen", "currentForm isCurrentFormItemPending true")
                    listOf(
                        ActionItem(
                            name = "Resolver",
                            vector = R.drawable.ic_check_24,
                            action = {
                                Log.d("FormScreen", "Calling resolveCurrentFormItem")
                                formsViewModel.resolveCurrentFormItem()
                            },
                            order = 1
                        ),
                        ActionItem(
                            name = "Ver pendientes",
                            vector = R.drawable.pending_actions_24,
                            action = { formsViewModel.refreshPendingItems(); showPendingDialog = true },
                            order = 2
                        )
                    )
                }

                false -> {
                    Log.d("FormScreen", "currentForm isCurrentFormItemPending false")
                    listOf(
                        ActionItem(
                            name = "Marcar pendiente",
                            vector = R.drawable.add_task_24,
                            action = { formsViewModel.markCurrentFormItemAsPending() },
                            order = 1
                        ),
                        ActionItem(
                            name = "Ver pendientes",
                            vector = R.drawable.pending_actions_24,
                            action = { formsViewModel.refreshPendingItems(); showPendingDialog = true },
                            order = 2
                        )
                    )
                }

                // With no pending state known, the top bar gets no actions at all.
                null -> emptyList()
            }
        )
    }

    // Call the main FormsCompose composable with collected state and ViewModel actions
    FormsCompose(
        working = working,
        actionItems = actionItems,
        model = currentFormItemContainer?.currentForm,
        currentFormItem = currentFormItemContainer?.currentFormItem,
        currentUpdateId = currentFormItemContainer?.id ?: "",
        isNextFormItemAvailable = isNextFormItemAvailable,
        isPrevFormItemAvailable = isPrevFormItemAvailable,
        movePrevFormItem = formsViewModel::movePrevFormItem,
        moveNextFormItem = formsViewModel::moveNextFormItem,
        setValue = { formsViewModel.setNewValueToCurrentFormItem(it.formValue, it.saveState, it.isLiveControl) },
        onCancelarFormulario = formsViewModel::cancelForm,
        currentFormItemError = currentFormItemError,
        noMoreFormItemAvailable = noMoreFormItemAvailable,
        onSaveForm = { formsViewModel.terminateForm() },
        wrapper = errorWrapper,
        closePendingDialog = {
            showPendingDialog = false
        },
        navigateTo = {
            showPendingDialog = false
            formsViewModel.navigateToFormItem(it)
        },
        pendingFormItems = pendingItems ?: emptyList(),
        showPendingDialog = showPendingDialog
    )
}

/**
 * Composable function for rendering the main form layout and interactions (stateless).
 * Builds the scaffold with the appropriate top app bar and action items, bottom navigation/save buttons.
 * Displays the current form item, handles loading state, and shows various dialogs (pending, error, confirmation).
 * @param working Indicates work is in progress (shows loading dialog).
 * @param actionItems List of actions for the top app bar.
 * @param model The main form data model.
 * @param currentFormItem The currently displayed form item.
 * @param currentUpdateId Identifier for the current update operation.
 * @param isNextFormItemAvailable True if a next item exists.
 * @param isPrevFormItemAvailable True if a previous item exists.
 * @param movePrevFormItem Callback to move to the previous item.
 * @param moveNextFormItem Callback to move to the next item.
 * @param setValue Callback when the current item's value changes.
 * @param onCancelarFormulario Callback to cancel the form.
 * @param currentFormItemError Error of the current item.
 * @param noMoreFormItemAvailable True if no more items remain.
 * @param onSaveForm Callback to save the form data.
 * @param wrapper Error to show in a dialog.
 * @param closePendingDialog Callback to dismiss the pending items dialog.
 * @param navigateTo Callback to navigate to a specific (pending) item.
 * @param pendingFormItems List of currently pending items to display in the dialog.
 * @param showPendingDialog True to show the pending items dialog.
 */
@Composable
fun FormsCompose(
    working: WorkingValueObject?,
    actionItems: List<ActionItem>? = null,
    model: FormModel?,
    currentFormItem: IFormItem?,
    currentUpdateId: String,
    isPrevFormItemAvailable: Boolean,
    isNextFormItemAvailable: Boolean,
    movePrevFormItem: () -> Unit,
    moveNextFormItem: () -> Unit,
    setValue: (UpdateFormItemContainer) -> Unit,
    onCancelarFormulario: () -> Unit,
    currentFormItemError: Throwable?,
    noMoreFormItemAvailable: Boolean,
    onSaveForm: (Boolean) -> Unit,
    wrapper: ErrorWrapper?,
    closePendingDialog: () -> Unit,
    navigateTo: (IFormItem) -> Unit,
    pendingFormItems: List<IFormItem>,
    showPendingDialog: Boolean,
) {

    // State for confirmation dialogs
    var solicitarCancelar by remember { mutableStateOf(false) }
    var confirmarGuardar by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // While work is in progress the title is "Loading". Otherwise a null model renders as the text
    // "null", because toString() is called on a nullable value.
    val title: String = when {
        working != null -> "Loading"
        else -> model?.schemeNombre.toString()
    }

    // Build the list of bottom action items (buttons) for the scaffold
    val bottomActionItems = mutableListOf<BottomActionItem>()
    // Bottom buttons exist only once a model is present. There are then always exactly two: Prev
    // or Cancel on the left, Next or Save on the right.
    model?.let {
        // Previous or Cancel button
        if (isPrevFormItemAvailable) {
            // Every bottom button clears focus before acting, so no field keeps focus across a
            // move or a confirmation dialog.
            bottomActionItems.add(
                BottomActionItem(
                    text = stringResource(id = R.string.form_prev),
                    backgroundColor = MaterialTheme.colorScheme.tertiary,
                    callback = {
                        focusManager.clearFocus()
                        movePrevFormItem()
                    }
                )
            )
        } else {
            // Show Cancel button if previous is not available
            bottomActionItems.add(
                BottomActionItem(
                    text = stringResource(id = R.string.form_cancel),
                    backgroundColor = warning,
                    callback = {
                        focusManager.clearFocus()
                        solicitarCancelar = true
                    }
                )
            )
        }

        // Next or Save button
        if (isNextFormItemAvailable) {
            bottomActionItems.add(
                BottomActionItem(
                    text = stringResource(id = R.string.form_next),
                    backgroundColor = MaterialTheme.colorScheme.tertiary,
                    callback = {
                        focusManager.clearFocus()
                        moveNextFormItem()
                    }
                )
            )
        } else {
            // Show Save button if next is not available (end of form)
            bottomActionItems.add(
                BottomActionItem(
                    text = stringResource(id = R.string.form_save),
                    callback = {
                        focusManager.clearFocus()
                        confirmarGuardar = true
                    }
                )
            )
        }
    }

    // Define the main scaffold for the screen
    AdvancedScaffold(
        actions = actionItems,
        bottomActions = bottomActionItems,
        title = title,
        showBack = false,
        content = {
            // Render the current form item or a placeholder
            when (currentFormItem) {
                null -> TitleLarge("Esperando recibir pregunta actual")
                else -> AdvanceFormCompose(
                    item = currentFormItem,
                    currentUpdateId = currentUpdateId,
                    setValue = setValue,
                    e = currentFormItemError
                )
            }
        }
    )

    // Show dialogs based on state
    when {
        // While working is non-null, only the working dialog is shown. The flags for the other
        // dialogs are kept, so those dialogs reappear once work ends.
        working != null -> SimpleWorkingDialog(stringResource(R.string.shared_procesando), working.description)
        else -> {
            // The pending dialog stays until showPendingDialog goes false. Both closing it and
            // choosing an item reset that flag in FormsScreen.
            if (showPendingDialog) {
                PendingDialog(
                    pendingFormItems = pendingFormItems,
                    close = closePendingDialog,
                    navigateTo = navigateTo
                )
            }

            // Confirmation dialog for canceling the form
            if (solicitarCancelar) {
                ConfirmDialog(
                    stringResource(R.string.form_cancelar_form_title),
                    stringResource(R.string.form_cancelar_form_subtitle)
                ) {
                    // The flag is cleared whatever the answer is, so the dialog closes on both
                    // confirm and decline. Only a confirmation cancels the form.
                    solicitarCancelar = false
                    if (it) onCancelarFormulario()
                }
            }

            // Dialog shown when there are no more items left (end of form before saving)
            if (noMoreFormItemAvailable) {
                // This dialog has no local flag and stays up as long as noMoreFormItemAvailable is
                // true. The answer, true or false, is passed straight to onSaveForm.
                ConfirmDialog(
                    stringResource(R.string.form_no_more_questions_title),
                    stringResource(R.string.form_no_more_questions_subtitle)
                ) {
                    onSaveForm(it)
                }
            }

            // Confirmation dialog for saving the form
            if (confirmarGuardar) {
                ConfirmDialog(
                    stringResource(R.string.form_save_title),
                    stringResource(R.string.form_save_subtitle)
                ) {
                    // The flag is cleared before saving, so the dialog closes on both answers.
                    // Only a confirmation calls onSaveForm, always with true.
                    confirmarGuardar = false
                    if (it) onSaveForm(true)
                }
            }

            // The error dialog is drawn after the others, so it can appear on top of a pending or
            // confirmation dialog.
            wrapper?.let {
                AdvancedErrorWrapperDialog(errorWrapper = wrapper)
            }
        }
    }
}

/**
 * Preview of [FormsCompose] with a dummy form.
 */
@ExperimentalMaterial3Api
@Preview
@Composable
fun FormsScreenPreview() {
    // Four string items give the preview a form with several questions.
    val formItemContainerModelBuilder = FormSchemeDummyBuilder()
    formItemContainerModelBuilder
        .addStringItem(name = "FormItem1")
        .addStringItem(name = "FormItem2")
        .addStringItem(name = "FormItem3")
        .addStringItem(name = "FormItem4")
    val bluePrintSuccess = formItemContainerModelBuilder.build()
    val model = bluePrintSuccess.toModel(idVisita = "123")
    // The first child is taken as the displayed item. This throws if the built model has no
    // children or its first child is not an IFormItem.
    val formItem = model.firstChild!!

    // Set expression result needed for the preview
    formItem.setExpressionResult(EvaluateResult(errors = listOf(), results = Results.getResultsDefaultValues()), LogSource.fakeLogSource)

    // With isPrevFormItemAvailable false and isNextFormItemAvailable true, the preview shows
    // Cancel and Next.
    SincapTheme {
        FormsCompose(
            working = null,
            model = model, // Pass the created model
            currentFormItem = formItem, // Set the initial item to display
            currentUpdateId = "123",
            isPrevFormItemAvailable = false,
            isNextFormItemAvailable = true,
            movePrevFormItem = {},
            moveNextFormItem = {},
            setValue = {},
            onCancelarFormulario = {},
            currentFormItemError = null, // No error initially
            noMoreFormItemAvailable = false,
            onSaveForm = {},
            wrapper = null, // No wrapper error initially
            pendingFormItems = emptyList(), // No pending items initially
            showPendingDialog = false, // Pending dialog not shown initially
            closePendingDialog = {},
            navigateTo = {},
            actionItems = null, // No top bar actions in this preview
        )
    }
}
