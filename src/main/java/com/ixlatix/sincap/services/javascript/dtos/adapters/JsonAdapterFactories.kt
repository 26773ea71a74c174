/*
 * Binds EvaluateResult and Results to their same-package adapters, with one
 * SingleTypeJsonAdapterFactory subclass each and nothing added.
 */
package com.ixlatix.sincap.services.javascript.dtos.adapters

import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class EvaluateResultJsonAdapterFactory : SingleTypeJsonAdapterFactory(EvaluateResult::class.java, ::EvaluateResultJsonAdapter)
class ResultsJsonAdapterFactory : SingleTypeJsonAdapterFactory(Results::class.java, ::ResultsJsonAdapter)
