/*
 * Contract for a visit screen's view model: it loads a visit by id and publishes it with its form
 * schemes through a StateFlow. Callers can then select a scheme, delete a scheme's form, or cancel
 * or finish the visit.
 */
package com.ixlatix.sincap.viewmodels.visita

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.services.bootstrap.ISharedViewModel
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel
import com.ixlatix.sincap.viewmodels.visita.valueobjects.RequestDeleteForm
import com.ixlatix.sincap.viewmodels.visita.valueobjects.VisitaContainerValueObject
import kotlinx.coroutines.flow.StateFlow

interface IVisitaViewModel : IBaseViewModel, IStateControlledObject, ISharedViewModel {

    fun loadVisita(idVisita: String)

    fun cancelarVisita()

    fun terminateVisita()

    fun deleteFormScheme(requestDeleteForm: RequestDeleteForm)

    val visitaContainerValueObject: StateFlow<VisitaContainerValueObject?>

    fun selectFormScheme(formScheme: FormScheme)
}
