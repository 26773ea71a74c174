/*
 * Holds the nine JSON key names of SelectFormStorable as private constants, one per field, spelled
 * the same as the literal keys the select adapter in this package reads and writes.
 */
package com.ixlatix.sincap.forms.storables.adapters

private const val UNIQUE_ID: String = "uniqueId"

private const val FORM_SCHEME: String = "formScheme"

private const val DATA_SOURCE: String = "dataSource"

private const val VALUE: String = "value"

private const val VALUE_ASSIGNED: String = "valueAssigned"

private const val IS_VISIBLE_EVALUATED: String = "isVisibleEvaluated"

private const val EXPRESSION_RESULT_ERRORS: String = "expressionResultErrors"

private const val CONFIGURATION_ERRORS: String = "configurationErrors"

private const val SELECT_PARENT_EVALUATED: String = "selectParentEvaluated"
