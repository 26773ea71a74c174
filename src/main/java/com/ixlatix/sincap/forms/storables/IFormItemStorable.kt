/*
 * Defines the shared shape of stored form items, and a helper that turns a list of them into
 * models chained through setNext.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.services.log.logsource.ILogSource

interface IFormItemStorable {
    val uniqueId: String
    val formScheme: IFormItemScheme
    val type: SchemaTypes
    fun toModel(
        logSource: ILogSource,
    ): IFormItem

    /**
     * Converts every storable first, then links them in list order and returns the head, or null
     * for an empty list. For example, [a, b, c] becomes a→b→c and a is returned.
     */
    fun createLinkedListFromStorables(
        storables: List<IFormItemStorable>,
        logSource: ILogSource
    ): IFormItem? {
        if (storables.isEmpty()) return null

        val models = storables.map {
            it.toModel(
                logSource = logSource
            )
        }

        // Link each model to the one that follows it
        var last: IFormItem? = null
        models.forEach {
            last?.setNext(it)
            last = it
        }
        return models.first()
    }
}
