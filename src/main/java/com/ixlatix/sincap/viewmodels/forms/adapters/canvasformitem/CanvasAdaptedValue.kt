/*
 * Bitmap form value; the only kind CanvasFormItemAdapter.setValue accepts.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters.canvasformitem

import android.graphics.Bitmap
import com.ixlatix.sincap.forms.models.values.IFormValue

data class CanvasAdaptedValue(val image: Bitmap) : IFormValue
