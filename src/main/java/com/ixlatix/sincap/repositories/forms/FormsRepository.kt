/*
 * Persists FormModel objects as FormStorable JSON through a store service that the factory builds
 * once per repository, using the form id as the key. Saving converts the model to its storable
 * form, and loading converts it back, throwing when nothing is stored for the id. Deleting first
 * removes the form's images through the image repository while reporting progress, then deletes
 * the stored form. Instances come either from a lazily created shared singleton or from
 * createInstance, which builds a new repository on each call.
 */
package com.ixlatix.sincap.repositories.forms

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.storables.FormStorable
import com.ixlatix.sincap.repositories.imagesforms.IImageFormRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectService
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FormsRepository private constructor(
    val imageFormRepository: IImageFormRepository,
    storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    val storeJsonObjectClient: IStoreStringObjectClient
):
    IFormsRepository {

    private val logSourceName = this.javaClass.simpleName
    /**
     * Starts as true and is never changed in this class, so callers waiting on it proceed at once.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * Built during construction, so the factory and client must be usable when the constructor
     * runs; getJsonAdapter reads no instance state, so property order does not affect it.
     */
    private val storeStringObjectService: IStoreStringObjectService<FormStorable> =
        storeStringObjectServiceFactory.getInstance(
            StoreObjectType.formRepository,
            getJsonAdapter(),
            storeJsonObjectClient
        )

    companion object {
        @Volatile
        private var instance: FormsRepository? = null

        fun getInstance(storeJsonObjectClient: IStoreStringObjectClient,
                        storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
                        imageFormRepository: IImageFormRepository
        ): FormsRepository {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside synchronized keeps two threads from both constructing
            // one. Arguments passed after the first creation are ignored.
            return instance ?: synchronized(this) {
                instance ?: FormsRepository(
                    imageFormRepository,
                    storeStringObjectServiceFactory,
                    storeJsonObjectClient
                ).also { instance = it }
            }
        }

        // Unlike getInstance, this returns a new repository every time and leaves the shared
        // instance untouched.
        fun createInstance(storeJsonObjectClient: IStoreStringObjectClient,
                           storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
                           imageFormRepository: IImageFormRepository): FormsRepository {
            return FormsRepository(imageFormRepository, storeStringObjectServiceFactory, storeJsonObjectClient)
        }
    }

    private fun getJsonAdapter(): JsonAdapter<FormStorable> =
        MoshiFactory.getMoshiForFormStorable()
            .adapter(FormStorable::class.java)

    override suspend fun saveForm(formModel: FormModel, logSource: ILogSource) {
        val loggable = logSource.createLogSource(logSourceName)

        loggable.information("Saving form ${formModel.id}")

        val elementoToSave = formModel.toStorable()

        // formModel.id is the same key that loadForm and deleteForm later pass to the store
        // service.
        storeStringObjectService.saveState(formModel.id, elementoToSave, loggable)
    }

    override suspend fun loadForm(formId: String, logSource: ILogSource): FormModel {
        val loggable = logSource.createLogSource(logSourceName)

        loggable.information("Loading form $formId")

        // A null result from the store becomes the formModelDoesNotExists exception, so callers
        // never receive null.
        val formStorable = storeStringObjectService.loadState(formId, loggable)
            ?: throw Exceptions.formModelDoesNotExists(formId)

        return formStorable.toModel(loggable)
    }

    override suspend fun deleteForm(formId: String, progressCallback: (String) -> Unit, logSource: ILogSource) {
        val loggable = logSource.createLogSource(logSourceName)
        loggable.information("Deleting form $formId")

        //borrar los registros fotograficos
        imageFormRepository.deleteImagesByFormId(formId, progressCallback, loggable)

        // Images are deleted before the form state, so if image deletion throws, the stored form
        // is left in place.
        progressCallback.invoke("Borrando formulario $formId")

        storeStringObjectService.deleteState(formId, loggable)
    }
}
