/*
 * Holds the number form item's JSON key names as constants. Because they are private at top level,
 * they are visible only within this file, and same-named constants elsewhere in the package don't
 * clash.
 */
package com.ixlatix.sincap.forms.storables.adapters

private const val UNIQUE_ID = "uniqueId"
private const val FORM_SCHEME = "formScheme"
private const val VALUE = "value"
private const val VALUE_ASSIGNED = "valueAssigned"
private const val IS_VISIBLE_EVALUATED = "isVisibleEvaluated"
private const val MIN_VALUE_EVALUATED = "minValueEvaluated"
private const val MAX_VALUE_EVALUATED = "maxValueEvaluated"
private const val DEFAULT_VALUE_EVALUATED = "defaultValueEvaluated"
private const val CONFIGURATION_ERRORS = "configurationErrors"
private const val EXPRESSION_RESULT_ERRORS = "expressionResultErrors"
