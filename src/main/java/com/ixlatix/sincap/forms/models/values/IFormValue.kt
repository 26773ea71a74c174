/*
 * Empty marker interface that lets the different form value classes share one type.
 */
package com.ixlatix.sincap.forms.models.values

interface IFormValue
