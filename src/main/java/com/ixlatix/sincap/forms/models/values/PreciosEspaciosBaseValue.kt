/*
 * Abstract, memberless IFormValue parent that lets the PreciosEspacios values be handled as one
 * type.
 */
package com.ixlatix.sincap.forms.models.values

abstract class PreciosEspaciosBaseValue : IFormValue
