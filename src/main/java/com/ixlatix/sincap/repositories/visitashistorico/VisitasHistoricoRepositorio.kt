/*
 * Keeps a persisted, size-capped history of visit groups, with one entry per call keyed by the
 * moment it was added. A single shared instance is built through getInstance. Its init block
 * launches loadState on the given scope, which reads the stored snapshot through the store service
 * and fills the in-memory map; after that, isStateLoaded becomes true.
 * agregarGrupoVisitasPorCierre inserts the new group and evicts the oldest entries beyond the cap,
 * deleting their forms through the forms repository. It then writes the whole map back with
 * saveState.
 */
package com.ixlatix.sincap.repositories.visitashistorico

import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.visitas.storable.VisitaStorable
import com.ixlatix.sincap.repositories.visitashistorico.storables.HistoricoCierreRutaStorable
import com.ixlatix.sincap.repositories.visitashistorico.storables.VisitasHistoricoStorable
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.squareup.moshi.JsonAdapter
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class VisitasHistoricoRepositorio private constructor(
    private val coroutineScope: CoroutineScope,
    private val storeJsonObjectClient: IStoreStringObjectClient,
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    private val formsRepositorio: IFormsRepository,
    initializationLogSource: ILogSource
) : IVisitasHistoricoRepositorio {

    private val logSourceName = javaClass.simpleName
    private val key = "VisitasHistoricoRepositorio"

    /**
     * Cap on stored groups; adding an eighth group triggers eviction of the oldest one.
     */
    private val maxItemsToSave = 7

    private val _isStateLoaded = MutableStateFlow(false)
    override val isStateLoaded: StateFlow<Boolean>
        get() = _isStateLoaded

    private val mutexForStorable = Mutex()

    /**
     * A getter, so each access builds a new adapter from the factory's Moshi; only the lazy
     * service below reads it.
     */
    private val jsonAdapter: JsonAdapter<VisitasHistoricoStorable>
        get() = MoshiFactory
            .getMoshiForVisitHisto()
            .adapter(VisitasHistoricoStorable::class.java)

    /**
     * Built on first use, which is the first loadState or saveState call.
     */
    private val storeStringObjectService by lazy {
        storeStringObjectServiceFactory.getInstance(
            StoreObjectType.visitasHistoricoRepository,
            jsonAdapter,
            storeJsonObjectClient
        )
    }

    /**
     * In-memory history: the key is the moment a group was added, and the value holds the
     * reception id and its visits.
     */
    private val _visitasHistorico = mutableMapOf<ZonedDateTime, HistoricoCierreRutaStorable>()

    companion object {
        @Volatile
        private var instance: VisitasHistoricoRepositorio? = null

        fun getInstance(
            coroutineScope: CoroutineScope,
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            formsRepositorio: IFormsRepository,
            logSource: ILogSource
        ): VisitasHistoricoRepositorio {
            // Double-checked creation under the companion lock; once an instance exists, later
            // calls return it and ignore their arguments.
            return instance ?: synchronized(this) {
                instance ?: VisitasHistoricoRepositorio(
                    coroutineScope,
                    storeJsonObjectClient,
                    storeStringObjectServiceFactory,
                    formsRepositorio,
                    logSource
                ).also { instance = it }
            }
        }
    }

    init {
        val source = initializationLogSource.createLogSource(logSourceName)
        // Loading runs asynchronously, so the map stays empty until this coroutine has finished
        // and flipped isStateLoaded.
        coroutineScope.launch{
            loadState(source)
            _isStateLoaded.value = true
        }
    }

    private suspend fun loadState(logger: ILogSource) {
        mutexForStorable.mutexSafeRun(logSource = logger) {
            // Skips reloading once a load has finished, so an already filled map is not
            // overwritten.
            if (isStateLoaded.value) return@mutexSafeRun
            logger.information("Loading state from storable or default values")
            val storable = storeStringObjectService.loadState(key, logger)
            // When there is no stored snapshot (null), the history starts empty.
            val currentStorable = storable ?: VisitasHistoricoStorable(mutableMapOf())
            setValues(currentStorable)
        }
    }

    private fun setValues(state: VisitasHistoricoStorable){
        // Replaces rather than merges: previous entries are cleared before the loaded ones are
        // copied in.
        _visitasHistorico.clear()
        _visitasHistorico.putAll(state.visitasHistorico)
    }

    suspend fun saveState( logger: ILogSource) {
        // Writes the entire current map under the same key that loadState reads.
        storeStringObjectService.saveState(key, VisitasHistoricoStorable(_visitasHistorico), logger)
    }

    override suspend fun agregarGrupoVisitasPorCierre(
        idRecepcion:String,
        visitas: List<VisitaStorable>,
        logSource: ILogSource
    ) {
        val source = logSource.createLogSource(logSourceName)
        source.information("Agregando vistas al histórico de visitas")
        val timeOfSave = ZonedDateTimeUtils.nowNetCompatible()
        _visitasHistorico[timeOfSave] = HistoricoCierreRutaStorable(idRecepcion ,visitas)
        // Example: with 7 stored groups, adding one gives size 8 and tapCount 1, so only the
        // single oldest key is evicted.
        if (_visitasHistorico.size > maxItemsToSave) {
            val tapCount = _visitasHistorico.size - maxItemsToSave
            source.information("Eliminando $tapCount del histórico de visitas")
            val oldestKeys = _visitasHistorico
                .keys
                .sorted()
                .take(tapCount)
            for (key in oldestKeys) {
                // The non-null assertion holds because the key comes from this map's own key set
                // and is removed only after this loop.
                for (visita in _visitasHistorico[key]!!.visitas) {
                    source.debug("Eliminando visita ${visita.id}")
                    // Schemes without a formId are skipped, which is what lets the assertion on
                    // formId below hold.
                    for (formScheme in visita.formSchemes.filter { it.formId != null }) {
                        source.debug("Eliminando formulario ${formScheme.formId}")
                        // The completion callback does nothing with the deletion result.
                        formsRepositorio.deleteForm(formScheme.formId!!, {
                            //No hacemos nada
                        }, logSource = source)
                    }
                }
                _visitasHistorico.remove(key)
            }
        }
        // Persists after every addition, whether or not anything was evicted.
        saveState(source)
    }
}
