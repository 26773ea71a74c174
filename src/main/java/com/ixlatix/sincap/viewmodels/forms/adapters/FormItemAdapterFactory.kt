/*
 * Wraps image, GPS and canvas form items in adapters that hold the repositories and log factory
 * they need, and returns any other item unchanged. One shared instance is built on the first
 * getInstance call under double-checked locking.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters

import com.ixlatix.sincap.forms.models.CanvasFormItem
import com.ixlatix.sincap.forms.models.GpsFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.ImageFormItem
import com.ixlatix.sincap.repositories.imagesforms.IImageFormRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.viewmodels.forms.adapters.canvasformitem.CanvasFormItemAdapter
import com.ixlatix.sincap.viewmodels.forms.adapters.gpsformitem.GpsFormItemAdapter
import com.ixlatix.sincap.viewmodels.forms.adapters.imageformitem.ImageFormItemAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Singleton factory that wraps the form items needing an adapter (image, gps and canvas items).
 */
class FormItemAdapterFactory private constructor(private val imageFormRepository: IImageFormRepository,
                                                 private val locationRepository: ILocationRepository,
                                                 private val rutaDiaRepository: IRutaDiaRepository,
                                                 private val logSourceFactory: ILogSourceFactory)
    : IFormItemAdapterFactory
{
    companion object{
        @Volatile private var instance: FormItemAdapterFactory? = null

        /**
         * Arguments are used only when no instance exists yet; later calls ignore them.
         */
        fun getInstance(imageFormRepository: IImageFormRepository,
                        locationRepository: ILocationRepository,
                        rutaDiaRepository: IRutaDiaRepository,
                        logSourceFactory: ILogSourceFactory)
        = instance ?: synchronized(this){
            // Checks again under the lock so two threads that both saw null build only one
            // instance.
            instance ?: FormItemAdapterFactory(imageFormRepository, locationRepository,
                rutaDiaRepository, logSourceFactory).also { instance = it }
        }
    }

    // Each read returns a new flow fixed at true, so the factory always counts as loaded.
    override val isStateLoaded: StateFlow<Boolean> get() = MutableStateFlow(true)

    // Picks by concrete type; the given logSource reaches only the GPS adapter, while image and
    // canvas adapters receive the factory instead.
    override fun getFormItemAdapterIfNeedIt(formItem: IFormItem, logSource : ILogSource) : IFormItem
            = when (formItem) {
        is ImageFormItem -> {
            // Adapt a simple ImageFormItem, using 5 as photo quality when there is no configuration
            ImageFormItemAdapter(formItem, imageFormRepository,
                rutaDiaRepository.getConfiguration()?.maxPhotoQuality ?: 5, logSourceFactory)
        }
        is GpsFormItem -> {
            GpsFormItemAdapter(formItem, locationRepository, logSource)
        }
        is CanvasFormItem -> {
            CanvasFormItemAdapter(formItem, logSourceFactory)
        }
        else -> formItem
    }
}
