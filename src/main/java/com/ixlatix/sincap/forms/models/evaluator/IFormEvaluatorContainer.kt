/*
 * Declares what form evaluation needs: a JavaScript evaluator and a location repository, plus the
 * loaded-state contract from IStateControlledObject.
 */
package com.ixlatix.sincap.forms.models.evaluator

import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.services.javascript.IJavascriptEvaluator
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IFormEvaluatorContainer: IStateControlledObject {
    val javascriptEvaluator: IJavascriptEvaluator
    val locationRepository: ILocationRepository
}
