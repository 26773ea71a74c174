/*
 * Carries a picked Bitmap into ImageFormItemAdapter.setValue for compression and storage.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters.imageformitem

import android.graphics.Bitmap
import com.ixlatix.sincap.forms.models.values.IFormValue

data class ImageAdaptedValue(val image: Bitmap) : IFormValue
