/*
 * Holds the outcome of a script evaluation: error messages, the Results, and optional select,
 * inventory, price and location data, which default to null.
 */
package com.ixlatix.sincap.services.javascript.dtos

import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.models.InventarioItem
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject

/**
 * EvaluateResultJsonAdapter builds this with errors and results only, so the four optional fields
 * stay null when it comes from JSON.
 */
data class EvaluateResult(
    val errors: List<String>,
    val results: Results,
    val selectDataSource: List<SelectItem>? = null,
    val inventarioDataSource: List<InventarioItem>? = null,
    val preciosEspaciosDataSource: PreciosEspaciosDataSource? = null,
    val currentLocation: LocationItemValueObject? = null
)
