/*
 * Holds the JavaScript evaluator and location repository that IFormEvaluatorContainer exposes. It
 * can be built either as one shared process-wide instance through getInstance or as separate
 * instances through createInstance.
 */
package com.ixlatix.sincap.forms.models.evaluator

import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.services.javascript.IJavascriptEvaluator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FormEvaluatorContainer private constructor(
    override val javascriptEvaluator: IJavascriptEvaluator,
    override val locationRepository: ILocationRepository
) : IFormEvaluatorContainer {

    // Always reports a loaded state; a fresh flow is returned on each access
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    companion object {
        @Volatile
        private var instance: FormEvaluatorContainer? = null

        // Returns the shared instance. The arguments are used only when it is first created, so
        // later calls still get the original dependencies.
        fun getInstance(
            javascriptEvaluator: IJavascriptEvaluator,
            locationRepository: ILocationRepository
        ): FormEvaluatorContainer {
            // Double-checked locking: the unlocked read skips the lock once the instance is set.
            // The second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: FormEvaluatorContainer(javascriptEvaluator, locationRepository).also {
                    instance = it
                }
            }
        }

        // Skips the shared instance, so every call gets a new object.
        fun createInstance(
            javascriptEvaluator: IJavascriptEvaluator,
            locationRepository: ILocationRepository
        ): FormEvaluatorContainer {
            return FormEvaluatorContainer(javascriptEvaluator, locationRepository)
        }
    }
}
