/*
 * Wraps a GpsFormItem so the form view model can treat it as a generic form item adapter, and most
 * members simply forward to the wrapped item. On construction, an item without a value is filled
 * from the location repository. Later writes ignore the content of the supplied value, which must
 * be a LocationAdaptedValue. Instead they read the current location again, fall back to the
 * repository's null location when none is available, and store the result as a LocationValue.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters.gpsformitem

import com.ixlatix.sincap.forms.models.FormItemBase
import com.ixlatix.sincap.forms.models.GpsFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.LocationValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapter
import java.io.InvalidClassException

class GpsFormItemAdapter(private val gpsFormItem: GpsFormItem, private val locationRepository: ILocationRepository,
                         logSource: ILogSource) : FormItemBase(gpsFormItem.uniqueId, gpsFormItem.formScheme), IFormItemAdapter {
    override val logSourceName: String = this::class.java.simpleName

    override val adaptee: IFormItem
        get() = gpsFormItem

    override val value: LocationItemValueObject?
        get() = gpsFormItem.value

    init {
        // Fill the item with the current location (or the null location) when it has no value yet
        if (!gpsFormItem.valueAssigned) {
            val location = locationRepository.getCurrentLocation(logSource)

            // Passes an empty progress callback, so nothing is reported while the adapter is being
            // constructed.
            gpsFormItem.setValue(
                LocationValue(location ?: locationRepository.getNullLocation()),
                logSource
            ) {}
        }
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        // LocationAdaptedValue carries no data; it only signals that the location should be
        // captured now, and any other value type is rejected with InvalidClassException.
        if (newValue !is LocationAdaptedValue) {
            throw InvalidClassException(
                "Expected LocationAdaptedValue, received ${newValue.javaClass.name}"
            )
        }

        // Unlike init, this always overwrites an existing value; a null current location is
        // replaced by the null location rather than keeping the old one.
        val location = locationRepository.getCurrentLocation(logSource) ?: locationRepository.getNullLocation()

        gpsFormItem.setValue(LocationValue(location), logSource, progressCallback)
    }

    override fun validate(logSource: ILogSource) {
        gpsFormItem.validate(logSource)
    }

    override fun toStorable(): IFormItemStorable = gpsFormItem.toStorable()

    override fun requireJavascriptExpressionEvaluation(): Boolean = gpsFormItem.requireJavascriptExpressionEvaluation()

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult = gpsFormItem.generateEvaluationResultToUse(logSource)

    override val legendForRepeater: String
        get() = gpsFormItem.legendForRepeater
}
