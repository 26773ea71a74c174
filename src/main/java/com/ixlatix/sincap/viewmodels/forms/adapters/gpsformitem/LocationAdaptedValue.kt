/*
 * Declares a data-less form value that triggers GPS location capture.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters.gpsformitem

import com.ixlatix.sincap.forms.models.values.IFormValue

class LocationAdaptedValue : IFormValue
