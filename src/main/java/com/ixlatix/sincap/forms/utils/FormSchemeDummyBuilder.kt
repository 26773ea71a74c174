/*
 * Builds a complete FormScheme from the items gathered by the inherited add methods, together with
 * a random id, version 1, the form name and the remaining settings held here.
 */
package com.ixlatix.sincap.forms.utils

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import java.util.UUID

class FormSchemeDummyBuilder(val nombre:String="SomeForm"):ContainerFormItemBuilder(){
    private var id: String = UUID.randomUUID().toString()
    private var version: Int = 1

    private var dataSourceScheme:List<DataSourceScheme>? = null
    private var marcaForPreciosEspacios:Int = 1

    /**
     * Each call passes the current item list, so items added later appear in later builds.
     */
    fun build(): FormScheme{
        return FormSchemeHelperDummy.createFormSchemeWithDataSources(id,version,nombre,properties,dataSourceScheme,marcaForPreciosEspacios)
    }
}
