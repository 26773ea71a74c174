package com.ixlatix.sincap.forms.storables.adapters

/**
 * These strings are JSON property names, so the string values, not the constant names, must match
 * the keys in stored data.
 */
private const val UNIQUE_ID = "uniqueId"
private const val FORM_SCHEME = "formScheme"
private const val DATA_SOURCE_STORABLE = "dataSourceStorable"
private const val IS_VISIBLE_EVALUATED = "isVisibleEvaluated"
private const val VALUE = "value"
private const val VALUE_ASSIGNED = "valueAssigned"
private const val FRENTES_EVALUATED = "frentesEvaluated"
private const val PUERTAS_EVALUATED = "puertasEvaluated"
private const val PLANOGRAMA_EVALUATED = "planogramaEvaluated"
private const val NIVELES_EVALUATED = "nivelesEvaluated"
private const val EXPRESSION_RESULT_ERRORS = "expressionResultErrors"
private const val CONFIGURATION_ERRORS = "configurationErrors"
