package com.ixlatix.sincap.ui.modules.forms.valueobjects

import com.ixlatix.sincap.forms.models.values.IFormValue

/**
 * Form value update together with its save and live-control flags.
 */
data class UpdateFormItemContainer(val formValue: IFormValue,
                                   val saveState: Boolean,
                                   val isLiveControl: Boolean)
