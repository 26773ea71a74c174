/*
 * Holds the list of select items read from a data-source response.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.select

import com.ixlatix.sincap.forms.formsscheme.SelectItem

data class SelectDataSourceResponse(
    val selectItems: List<SelectItem>
)
