package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.forms.models.evaluator.FormEvaluatorContainer
import com.ixlatix.sincap.forms.models.evaluator.IFormEvaluatorContainer
import com.ixlatix.sincap.repositories.authentication.IAuthenticationRepository
import com.ixlatix.sincap.repositories.navigation.NavigationInMemoryRepository
import com.ixlatix.sincap.repositories.navigation.NavigationRepository
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.formsutils.FormOperationsServiceFactory
import com.ixlatix.sincap.services.formsutils.IFormOperationsServiceFactory
import com.ixlatix.sincap.services.javascript.IJavascriptEvaluator
import com.ixlatix.sincap.services.javascript.ILoggerWrapper
import com.ixlatix.sincap.services.javascript.JavascriptEvaluator
import com.ixlatix.sincap.services.javascript.LoggerWrapper
import com.ixlatix.sincap.services.javascript.providers.FormModelProvider
import com.ixlatix.sincap.services.javascript.providers.IFormModelProvider
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.navigation.NavigationService
import com.ixlatix.sincap.ui.modules.shared.IPreDefinedActions
import com.ixlatix.sincap.ui.modules.shared.PreDefinedActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Private builders that create the factory items which start each service,
// resolving their dependencies from the singleton container.
class BootstrapService (): IBootstrapService {




    /**
     * Each BootstrapService owns its own container, so instances resolved here are shared only
     * within this bootstrap.
     */
    private val singletonContainer: SingletonContainer = SingletonContainer()

    // Looks up the registered instance for T by its class name; fails when none was registered.
    private inline fun <reified T : Any> resolveInstance(): T {
        // The key is the exact class name of the type asked for, so a request by interface and a
        // request by concrete class look up different entries.
        val name = T::class.java.name
        if (!singletonContainer.instances.containsKey(name)) {
            throw InstanceNotFoundException(
                "${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $name"
            )
        }
        // With a reified T this cast is checked, so a wrong type stored under the name throws
        // instead of passing silently.
        return singletonContainer.instances[name] as T
    }

    private fun getLoggerWrapperFactory(): FactoryItem {
        // The lambda runs only when the factory item is invoked, so its dependencies must be
        // registered by then, not when this item is built.
        return FactoryItem(
            "Iniciando Logger Wrapper",
            {
                LoggerWrapper.getInstance()

            },
            null,
            false,
            ILoggerWrapper::class.java.name
        )
    }

    private fun getFormModelProviderFactory(): FactoryItem {
        return FactoryItem(
            "Iniciando FormModelProvider",
            {
                // Needs ILogSourceFactory registered before this item runs.
                FormModelProvider.getInstance(resolveInstance<ILogSourceFactory>())

            },
            null,
            false,
            IFormModelProvider::class.java.name
        )
    }

    private fun getJavascriptEvaluatorFactory(
        loggerFactory:ILogSource
    ): FactoryItem {
        return FactoryItem(
            "Iniciando Javascript Evaluator",
            {
                // Each resolveInstance() call infers its type from the matching getInstance
                // parameter. The logger is passed in directly rather than resolved.
                JavascriptEvaluator.getInstance(
                    resolveInstance(),
                    resolveInstance(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    resolveInstance(),
                    resolveInstance(),
                    loggerFactory
                )
            },
            null,
            false,
            IJavascriptEvaluator::class.java.name
        )
    }

    private fun getFormEvaluatorContainerFactory(
    ): FactoryItem {
        return FactoryItem(
            "Iniciando Javascript Evaluator",
            {
                FormEvaluatorContainer.getInstance(
                    this.resolveInstance(),
                    this.resolveInstance())
            },
            null,
            false,
            IFormEvaluatorContainer::class.java.name
        )
    }

    private fun getFormOperationServiceFactoryFactory(
    ): FactoryItem {
        return FactoryItem(
            "Iniciando Forms Navigation Service",
            {
                FormOperationsServiceFactory.getInstance(
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance()
                )
            },
            null,
            false,
            IFormOperationsServiceFactory::class.java.name
        )
    }

    private fun getNavigationServiceFactory(): FactoryItem {
        return FactoryItem(
            "Iniciando servicio de navegación",
            {
                // The declared types pick what each resolveInstance() looks up. The navigation
                // in-memory repository is looked up by its concrete class name.
                val authenticationRepository: IAuthenticationRepository = this.resolveInstance()
                val navigationInMemoryRepository: NavigationInMemoryRepository = this.resolveInstance()
                val navigationRepository: NavigationRepository = this.resolveInstance()
                NavigationService.getInstance(
                    navigationRepository,
                    authenticationRepository,
                    navigationInMemoryRepository,
                    this.resolveInstance<ILogSourceFactory>()
                )
            },
            null,
            false,
            INavigationService::class.java.name
        )
    }

    private fun getPreDefinedActionsFactory(): FactoryItem {
        return FactoryItem(
            "Iniciando módulo de autenticación",
            {
                val logSourceFactory: ILogSourceFactory = this.resolveInstance()
                PreDefinedActions.getInstance(
                    this.resolveInstance<INavigationService>(),
                    logSourceFactory
                )
            },
            null,
            false,
            IPreDefinedActions::class.java.name

        )
    }

}
