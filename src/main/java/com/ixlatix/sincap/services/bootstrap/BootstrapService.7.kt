package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.viewmodels.authentication.AuthenticationViewModel
import com.ixlatix.sincap.viewmodels.authentication.IAuthenticationViewModel
import com.ixlatix.sincap.viewmodels.routestate.IRouteStateViewModel
import com.ixlatix.sincap.viewmodels.routestate.RouteStateViewModel
import com.ixlatix.sincap.viewmodels.settings.InternetSettingsViewModel
import com.ixlatix.sincap.viewmodels.settings.SystemSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class BootstrapService(
    private val singletonContainer : SingletonContainer
) : IBootstrapService {

    /**
     * Obtiene del contenedor la instancia registrada para el tipo indicado.
     * Lanza InstanceNotFoundException si no hay ninguna registrada.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> SingletonContainer.resolveInstance () : T {
        // The lookup key is the class name of the requested type as inferred at the call site, so
        // an instance registered under an interface name is found only when that interface is the
        // declared parameter type.
        val name = T::class.java.name
        if (!instances.containsKey(name)) {
            throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $name")
        }
        // A stored value of another type, or a null stored under this key, fails this cast instead
        // of being returned.
        return instances[name] as T
    }

    /**
     * Devuelve los elementos que se usan para la instancia del servicio en el contendor de singleton.
     */
    private fun getAuthenticationViewModelFactory () : FactoryItem {

        // Dependencies are resolved only when the callback runs, so they must be in the container
        // by then, not when this item is built. Each run creates its own IO scope whose
        // SupervisorJob keeps one failed child from cancelling the rest.
        val functionCallback: () -> Any? = {

            AuthenticationViewModel.getInstance(
                // region Parámetros para la instancia

                authRepository = singletonContainer.resolveInstance(),
                deviceInfoHelper = singletonContainer.resolveInstance(),
                dispatcher = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                measureExecutionService = singletonContainer.resolveInstance(),
                logSourceFactory = singletonContainer.resolveInstance(),
                navigationService = singletonContainer.resolveInstance()

                // endregion
            )

        }

        // The item starts without an instance; the name is the key a consumer must use to resolve
        // what the callback returns.
        return FactoryItem(
            title = "Iniciando módulo de autenticación",
            callback = functionCallback,
            instance = null,
            isInstanced = false,

            name = IAuthenticationViewModel::class.java.name
        )
    }

    /**
     * Registered under the concrete class name, so it must be resolved as SystemSettingsViewModel,
     * not through an interface.
     */
    private fun getSystemSettingsViewModelFactory () : FactoryItem {

        val functionCallback: () -> Any? = {

            SystemSettingsViewModel.getInstance(
                // region Parámetros para la instancia

                repository = singletonContainer.resolveInstance(),
                navigation = singletonContainer.resolveInstance(),
                logSource = singletonContainer.resolveInstance(),
                deviceInfoProvider = singletonContainer.resolveInstance(),
                coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

                // endregion
            )

        }

        return FactoryItem(
            title = "Iniciando módulo de sistema",
            callback = functionCallback,
            instance = null,
            isInstanced = false,

            name = SystemSettingsViewModel::class.java.name
        )
    }

    private fun getInternetSettingsModelFactory () : FactoryItem {

        val functionCallback: () -> Any? = {

            InternetSettingsViewModel.getInstance(
                // region Parámetros para la instancia

                navigationService = singletonContainer.resolveInstance(),
                repository = singletonContainer.resolveInstance(),
                apiService = singletonContainer.resolveInstance(),
                logSource = singletonContainer.resolveInstance()

                // endregion
            )

        }

        return FactoryItem(
            title = "Iniciando módulo de configuración de red",
            callback = functionCallback,
            instance = null,
            isInstanced = false,

            name = InternetSettingsViewModel::class.java.name
        )
    }

    private fun getRouteStateViewModelFactory () : FactoryItem {

        // Requests the bootstrap service from the container, so it must already be registered when
        // this callback runs.
        val functionCallback: () -> Any? = {

            RouteStateViewModel.getInstance(
                // region Parámetros para la instancia

                repository = singletonContainer.resolveInstance(),
                routeRepository = singletonContainer.resolveInstance(),
                dispatcher = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                downloadService = singletonContainer.resolveInstance(),
                installService = singletonContainer.resolveInstance(),
                navigationService = singletonContainer.resolveInstance(),
                bootstrapService = singletonContainer.resolveInstance(),
                measureExecutionService = singletonContainer.resolveInstance(),
                stringResourceProvider = singletonContainer.resolveInstance(),
                logSourceFactory = singletonContainer.resolveInstance()

                // endregion
            )

        }

        return FactoryItem(
            title = "Iniciando Route State View Model",
            callback = functionCallback,
            instance = null,
            isInstanced = false,

            name = IRouteStateViewModel::class.java.name
        )
    }

}
