/*
 * Holds one form item, visit model and parser context handed in through setData and serves each
 * back as a JSON string through the three getters, using Moshi adapters from MoshiFactory. The
 * instance is a process-wide singleton, so every later getter sees whatever the last setData call
 * stored. A getter called before any setData logs an error and throws. Logging goes through a
 * child of the log source passed to setData, or through one made by the factory when none has been
 * set yet.
 */
package com.ixlatix.sincap.services.javascript.providers

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.repositories.visitas.dtos.VisitaContext
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The constructor is private, so instances come only from getInstance.
 */
class FormModelProvider private constructor(val logSourceFactory: ILogSourceFactory) :
    IFormModelProvider {

    /**
     * All four fields stay null until setData runs, and setData replaces them together.
     */
    private var logSource: ILogSource? = null
    private var formItem: IFormItem? = null
    private var visita: VisitaModel? = null
    private var parserContext: Map<String, Any?>? = null
    private val logSourceName:String = this::class.java.simpleName;

    /**
     * Each read builds a new flow already holding true, so the provider reports itself as loaded
     * from the start.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    companion object {
        @Volatile
        private var instance: FormModelProvider? = null

        fun getInstance(
            logSourceFactory: ILogSourceFactory
        ): FormModelProvider {
            // Double-checked locking on the volatile field. Once the instance exists, later calls
            // return it and ignore the factory they pass.
            return instance ?: synchronized(this) {
                instance ?: FormModelProvider(logSourceFactory).also {
                    instance = it
                }
            }
        }
    }

    override fun getFormItem(formItemId: String): String {
        // Prefers a child of the log source given to setData so messages join that caller's log;
        // before setData it falls back to the factory.
        val logSource: ILogSource = logSource?.createLogSource(logSourceName)
            ?: logSourceFactory.createLogSource(logSourceName)
        if (formItem == null) {
            logSource.error("El form Item no ha sido asignado por favor ejecute setData");
            throw Exceptions.formModelHasNotBeingAssigned;
        }
        // The stored item is converted to its storable form first and then serialized as
        // IFormItemStorable.
        return MoshiFactory.getMoshiForFormStorable()
            .adapter(IFormItemStorable::class.java)
            .toJson(formItem!!.toStorable());
    }

    override fun getVisitContext(formItemId: String): String {
        val logSource: ILogSource = logSource?.createLogSource(logSourceName)
            ?: logSourceFactory.createLogSource(logSourceName)
        if (visita == null) {
            logSource.error("La visita no ha sido asignada por favor ejecute setData");
            throw Exceptions.visitaHasNotBeingAssigned;
        }
        // The model is converted to VisitaContext before serialization, so the JSON carries that
        // view rather than the full model.
        return MoshiFactory.getMoshiForVisitasContext()
            .adapter(VisitaContext::class.java)
            .toJson(visita!!.toVisitaContext());
    }

    override fun getContext(formItemId: String): String {
        val logSource: ILogSource = logSource?.createLogSource(logSourceName)
            ?: logSourceFactory.createLogSource(logSourceName)

        // The catch logs and rethrows every failure, including the unassigned-context error, which
        // is therefore logged twice.
        try {
            if (parserContext == null) {
                logSource.error("El parser context no ha sido asignado por favor ejecute setData")
                throw Exceptions.formModelHasNotBeingAssigned
            }
            // Moshi needs an explicit parameterized type for a generic map; each value is written
            // with the adapter the context Moshi has for its runtime class.
            val type = Types.newParameterizedType(
                MutableMap::class.java,        // base type
                String::class.java,            // key type
                Any::class.java                // value type
            )
            val adapter = MoshiFactory
                .getMoshiForContext()
                .adapter<Map<String, Any?>>(type)
                .serializeNulls() // importante: incluir nulos
            return adapter.toJson(parserContext)
        } catch (ex: Throwable) {
            logSource.error("Error while trying to give the context ", ex)
            throw ex
        }
    }


    /**
     * Must run before any getter. It stores the references as given, and a later call for another
     * form overwrites all four values for every user of the singleton.
     */
    override fun setData(
        formItem: IFormItem,
        visitContext: VisitaModel,
        parserContext: Map<String, Any?>,
        logSource: ILogSource
    ) {
        this.formItem = formItem
        this.visita = visitContext
        this.parserContext = parserContext
        this.logSource = logSource;
    }


}
