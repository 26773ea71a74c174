/*
 * Holds one model item: identifiers, an untyped nullable value, visibility flags and three
 * optional error lists.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita

data class ModelItemContract(
	val id: String,
	val code: String,
	val type: String,
	val value: Any?,
	val isVisible: Boolean,
	val includeValueIfNotVisible: Boolean,
	val expressionErrors: List<String>?,
	val configurationErrors: List<String>?,
	val processingErrors: List<String>?
)
