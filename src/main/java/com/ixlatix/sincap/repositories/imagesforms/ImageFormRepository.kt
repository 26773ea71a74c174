/*
 * Keeps form images in three places: compressed bytes in file storage, a Bitmap cache, and an
 * in-memory index of ImageStatus entries keyed by image key. The index is persisted as JSON
 * through a store service. Construction launches an asynchronous load that rebuilds the index from
 * storage and then sets isStateLoaded. saveImage and deleteImagesByFormId change bytes, cache and
 * index together under imageOperationMutex and persist the index, and loadImage reads bytes back
 * and decodes them. sincronizarImages snapshots one form's unsynchronized entries, uploads each
 * through the service client and marks it synchronized with its reception id, persisting after
 * every upload.
 */
package com.ixlatix.sincap.repositories.imagesforms

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.repositories.imagesforms.storables.ImageFormIndexStorable
import com.ixlatix.sincap.repositories.imagesforms.valueobjects.ImageStatus
import com.ixlatix.sincap.services.cache.ICache
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreImagesObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectService
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.IStoreUtils
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.utils.mutex.mutexSafeRunWithReturn
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.squareup.moshi.JsonAdapter
import java.io.ByteArrayOutputStream
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Repository class for managing image file storage and caching, coordinating between local storage,
 * in-memory cache, and remote server synchronization.
 * Uses ImageStatus objects to track image metadata and synchronization state.
 */
class ImageFormRepository private constructor(
    private val storeJsonObjectClient: IStoreStringObjectClient,
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    private val storeImagesObjectClient: IStoreImagesObjectClient,
    private val coroutineScope: CoroutineScope,
    private val storeUtils: IStoreUtils,
    private val cache: ICache<Bitmap>,
    private val sincapServiceClient: ISincapServiceClient,
    initialLogSource: ILogSource) : IImageFormRepository {


    // Log source
    val logSourceName = "ImageFormRepository"

    // Key para almacenar el estado en StoreJsonObjectClient
    private val key = "ImageFormRepository"

    // Índice persistente para tracking de imágenes
    val imageIndex = mutableMapOf<String, ImageStatus>()


    /**
     * Read from the stored index by setValues and written back by saveState; no other method in
     * this class changes it.
     */
    private var _ultimaSincronizacion: ZonedDateTime? = null


    // Path para almacenar las imágenes en StoreClient
    private val imagesByteMapRepository = StoreObjectType.imagesByteMapRepository

    /**
     * Assigned in init from the factory; it reads and writes the whole index as one object under
     * key.
     */
    private val storeStringObjectService: IStoreStringObjectService<ImageFormIndexStorable>

    /**
     * Starts false and turns true once loadState has filled imageIndex, either from storage or
     * with an empty index when nothing is stored.
     */
    private val _isStateLoaded = MutableStateFlow(false)
    override val isStateLoaded: StateFlow<Boolean>
        get() = _isStateLoaded

    /**
     * Guards imageIndex, the image files and the cache for single operations; inside
     * sincronizarImages it is held only around the snapshot and each status update, so uploads
     * don't block saves and deletes.
     */
    private val imageOperationMutex = Mutex()

    /**
     * Lets one sincronizarImages run proceed at a time, whatever the form.
     */
    private val sincronizarMutex = Mutex()

    private fun getMutexForStorable(): Mutex {
        return Mutex()
    }

    /**
     * The store service is built before loadState is launched, because the launched coroutine uses
     * it; the load runs in coroutineScope and can finish after the constructor returns.
     */
    init {
        val initialLogSource = initialLogSource.createLogSource(logSourceName)
        storeStringObjectService = storeStringObjectServiceFactory.getInstance(
            type = StoreObjectType.imagesFormRepository,
            jsonAdapter = getJsonAdapter(),
            storeJsonObjectClient = storeJsonObjectClient
        )

        coroutineScope.launch {
            loadState(initialLogSource)
        }
    }


    /**
     * Carga una imagen con validación y la guarda en caché.
     * Lanza una excepción si la imagen no existe o si no se puede decodificar.
     */
    override suspend fun loadImage(key: String, logSource: ILogSource): Bitmap {
        val logSource = logSource.createLogSource(logSourceName)
        // Always reads from storage and decodes; the cache is filled here but never consulted.
        return imageOperationMutex.mutexSafeRunWithReturn(logSource) {

            // Cargar como ByteArray
            val imageBytes = storeImagesObjectClient.load(
                key = key,
                container = imagesByteMapRepository.path,
                baseFilesDirectory = storeUtils.storeFolder,
                logSource = logSource
            )

            // A missing file comes back as null and becomes imageDoesNotExists, which also ends a
            // sincronizarImages run that reaches this image.
            if (imageBytes == null) {
                logSource.error("Failed to load image with key: $key")
                throw Exceptions.imageDoesNotExists(key)
            }


            // Decodificar el ByteArray a Bitmap
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

            // decodeByteArray returns null when the bytes aren't a decodable image, for example a
            // truncated file.
            if (bitmap == null) {
                logSource.warning("Failed to decode bitmap for key: $key")
                throw Exceptions.imageCannotBeDecoded(key)
            }


            // Guardar en caché
            cache.put(
                key = key,
                value = bitmap
            )

            bitmap
        }
    }

    /**
     * @param key Identificador único de la imagen
     * @param formId Identificador del formulario
     * @param image Imagen a guardar
     * @param logSource Logger
     */
    override suspend fun saveImage(key: String, formId: String, image: Bitmap, logSource: ILogSource) {
        val logSource = logSource.createLogSource(logSourceName)
        imageOperationMutex.mutexSafeRun(logSource = logSource) {
            // Comprimir la imagen a ByteArray
            val imageBytes = compressImageToByteArray(image)


            // Actualizar índice de imagen
            val status = imageIndex.getOrPut(key) {
                // New keys start unsynchronized with both timestamps set to now; an existing entry
                // keeps its addedTime and its original formId, since getOrPut returns it without
                // using the formId argument.
                ImageStatus(
                    key = key,
                    addedTime = ZonedDateTimeUtils.nowNetCompatible(),
                    lastUpdateTime = ZonedDateTimeUtils.nowNetCompatible(),
                    synchronized = false,
                    synchronizedTime = null,
                    confirmationId =  null,
                    formId = formId
                )
            }


            // Re-saving a key that was already uploaded marks it unsynchronized again, so the next
            // sincronizarImages for its form uploads it again.
            status.lastUpdateTime = ZonedDateTimeUtils.nowNetCompatible()
            status.synchronized = false
            // Guardar la imagen en StoreClient
            try {
                // The index entry is already changed in memory before this write; if the write
                // throws, the exception is logged and rethrown and saveState below is skipped.
                storeImagesObjectClient.save(
                    key = key,
                    container = imagesByteMapRepository.path,
                    data = imageBytes,
                    baseFilesDirectory = storeUtils.storeFolder,
                    logSource = logSource
                )

                // Guardar en caché
                cache.put(
                    key = key,
                    value = image
                )

            } catch (e: Exception) {
                logSource.error("Error saving image for key $key", e)
                throw e
            }

            // Persists the whole index while imageOperationMutex is still held.
            saveState(logSource = logSource)
        }
    }



    override suspend fun deleteImagesByFormId(
        formId: String,
        progressCallback: (message: String) -> Unit,
        logSource: ILogSource
    ) {
        val logSource = logSource.createLogSource(logSourceName)

        imageOperationMutex.mutexSafeRunWithReturn(logSource = logSource) {


            logSource.information("Deleting images by Form Id $formId")

            // filter returns a new map, so removing entries from imageIndex inside the loop
            // doesn't disturb the iteration; with no matching entries nothing is deleted or
            // persisted.
            val images = imageIndex.filter {
                it.value.formId == formId
            }

            logSource.information("Found ${images.size} images")

            for (image in images) {
                logSource.information("Deleting image with key  ${image.key}")
                progressCallback("Borrando imagen con id " + image.key)
                storeImagesObjectClient.delete(
                    key = image.key,
                    container = imagesByteMapRepository.path,
                    baseFilesDirectory = storeUtils.storeFolder,
                    logSource = logSource
                )
                imageIndex.remove(image.key)

                // The index is persisted after each removal, so if a later delete throws, the
                // images already deleted stay out of the stored index.
                saveState(logSource = logSource)

                cache.remove(key = image.key)


            }

        }
    }

    override suspend fun sincronizarImages(
        formId: String,
        progressCallback: (message: String) -> Unit,
        logSource: ILogSource
    ) {

        val logSource = logSource.createLogSource(logSourceName)

        // Holding sincronizarMutex for the whole run keeps two runs from uploading the same
        // entries at once.
        sincronizarMutex.mutexSafeRunWithReturn(logSource = logSource) {

            logSource.information("Sync images by Form Id $formId")

            // The snapshot map holds the same ImageStatus objects as imageIndex, so the updates
            // after each upload change the indexed entries themselves.
            val images = imageOperationMutex.mutexSafeRunWithReturn(logSource = logSource) {
                imageIndex.filter {
                    (it.value.formId == formId) and !it.value.synchronized
                }
            }

            logSource.information("Images found ${images.size} for form ${formId}")


                // Reported once per run, even when the snapshot is empty.
                progressCallback("Subiendo imágenes de visita")
                for (image in images) {
                    logSource.debug("Uploading image ${image.key} form ${image.value.formId}")

                    progressCallback("Obteniendo imagen " + image.key)
                    // loadImage takes imageOperationMutex itself, so it is called outside those
                    // blocks; an exception here or in the upload ends the run, leaving this image
                    // and all later ones unsynchronized.
                    val imagen = loadImage(key = image.key, logSource = logSource)

                    progressCallback("Subiendo imagen " + image.key)
                    // The remote file name is the key plus the extension of
                    // AppGlobalData.imageFormat; for example, key "abc" with JPEG gives "abc.jpg".
                    val receptionId = sincapServiceClient.uploadFile(
                        image.value.key,
                        (image.value.key + "." + AppGlobalData.imageFormat.getExtension()),
                        imagen,
                        logSource = logSource
                    )

                    logSource.debug("Upload success ${image.key}")


                    // Saving state after each successful upload keeps earlier successes recorded
                    // if a later image fails.
                    imageOperationMutex.mutexSafeRun(logSource = logSource) {
                        image.value.synchronized = true
                        image.value.confirmationId = receptionId.receptionId
                        image.value.lastUpdateTime = ZonedDateTimeUtils.nowNetCompatible()
                        image.value.synchronizedTime = ZonedDateTimeUtils.nowNetCompatible()

                        logSource.debug("Upload success ${image.key}, saving state")

                        // Guardar estado después de cada imagen subida exitosamente
                        saveState(logSource = logSource)
                    }
                }
        }
    }

    /**
     * Comprime un Bitmap a ByteArray en el formato especificado
     */
    private fun compressImageToByteArray(image: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // Quality 100 is the highest setting; Android ignores the quality value for PNG, which is
        // lossless.
        image.compress(AppGlobalData.imageFormat, 100, outputStream)
        return outputStream.toByteArray()
    }

    /**
     * Loads the service state from storage.
     */
    private suspend fun loadState(logger: ILogSource) {
        // Usar el Mutex asociado al Storable
        getMutexForStorable().mutexSafeRun(logSource = logger) {
            // Skips the load when state is already loaded, so a second call doesn't overwrite
            // imageIndex.
            if (!isStateLoaded.value) {
                logger.information("Loading state from storable or default values")
                // When nothing is stored, the repository starts from an empty index with no last
                // sync time.
                val currentState =
                    storeStringObjectService.loadState(key = key, logSource = logger)
                        ?: ImageFormIndexStorable(
                            ultimaSincronizacion = null,
                            images = mutableListOf()
                        )

                // setValues runs before the flag is set, so observers of isStateLoaded see the
                // index already filled.
                setValues(currentState)
                _isStateLoaded.value = true
            }
        }
    }

    /**
     * Sets the service state values.
     */
    private fun setValues(state: ImageFormIndexStorable) {

        _ultimaSincronizacion = state.ultimaSincronizacion

        // Clears and rebuilds the index keyed by each entry's key; if the stored list repeats a
        // key, the later entry wins.
        imageIndex.clear()

        state.images.forEach {
            imageIndex[it.key] = it.toValueObject()
        }

    }

    /**
     * Gets the JsonAdapter for ImageFormIndexStorable.
     */
    private  fun getJsonAdapter(): JsonAdapter<ImageFormIndexStorable> {
        // Uses the Moshi instance MoshiFactory provides for ImageFormIndexStorable, which handles
        // the dates and nested statuses.
        return MoshiFactory.getMoshiForImageFormIndexStorable().adapter(ImageFormIndexStorable::class.java)
    }

    /**
     * Saves the repositories state in storable.
     */
    suspend fun saveState(logSource: ILogSource) {

        // Writes a full snapshot of the index in the map's insertion order, since mutableMapOf
        // gives a LinkedHashMap. Callers in this class hold imageOperationMutex, so the map isn't
        // changed while it is being mapped.
        storeStringObjectService.saveState(
            key = key,
            dto = ImageFormIndexStorable(
                ultimaSincronizacion = _ultimaSincronizacion,
                images = imageIndex.values.map{it.toStorable()}
            ),
            logSource = logSource)
    }


    companion object {
        @Volatile
        private var instance: ImageFormRepository? = null

        /**
         * Gets or creates the singleton instance of ImageFormRepository.
         */
        fun getInstance(
            storeImagesObjectClient: IStoreImagesObjectClient,
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeUtils: IStoreUtils,
            coroutineScope: CoroutineScope,
            cache: ICache<Bitmap>,
            sincapServiceClient: ISincapServiceClient,
            initialLogSource: ILogSource,
        ): ImageFormRepository {
            // Double-checked locking: @Volatile makes a published instance visible to other
            // threads, and the second null check inside synchronized stops two threads from both
            // constructing. Arguments passed after the first successful call are ignored.
            return instance ?: synchronized(this) {
                instance ?: ImageFormRepository(
                    storeJsonObjectClient = storeJsonObjectClient,
                    storeImagesObjectClient = storeImagesObjectClient,
                    coroutineScope = coroutineScope,
                    storeStringObjectServiceFactory = storeStringObjectServiceFactory,
                    storeUtils = storeUtils,
                    cache = cache,
                    sincapServiceClient = sincapServiceClient,
                    initialLogSource = initialLogSource
                ).also { instance = it }
            }
        }


        /**
         * Builds a new instance on every call without storing it in instance, so it shares no
         * index or mutexes with the singleton, and each one launches its own loadState.
         */
        fun createInstance(
            storeImagesObjectClient: IStoreImagesObjectClient,
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeUtils: IStoreUtils,
            coroutineScope: CoroutineScope,
            cache: ICache<Bitmap>,
            sincapServiceClient: ISincapServiceClient,
            initialLogSource: ILogSource,
        ): ImageFormRepository {
            return ImageFormRepository(
                storeJsonObjectClient = storeJsonObjectClient,
                storeImagesObjectClient = storeImagesObjectClient,
                coroutineScope = coroutineScope,
                storeStringObjectServiceFactory = storeStringObjectServiceFactory,
                storeUtils = storeUtils,
                cache = cache,
                sincapServiceClient =  sincapServiceClient,
                initialLogSource = initialLogSource
            )
        }
    }

}

/**
 * Extensión de archivo correspondiente al formato de compresión de la imagen.
 */
fun Bitmap.CompressFormat.getExtension(): String {
    // JPEG and PNG map directly; every other format, meaning the WebP variants, becomes "webp".
    return when (this) {
        Bitmap.CompressFormat.JPEG -> "jpg"
        Bitmap.CompressFormat.PNG -> "png"
        else -> "webp"
    }
}
