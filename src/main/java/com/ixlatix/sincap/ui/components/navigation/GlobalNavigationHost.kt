/*
 * Chooses which screen to show for the current navigation state, and logs every change of state or
 * route. Each NavigationItem block gets a fixed numeric state and a lambda that pulls its view
 * models from SingletonContainer by type and builds one screen. Detail routes carry their id or
 * date in the route string; it is read back by matching the route against a template before the
 * screen is built. A missing registration or an unreadable route parameter throws, with nothing to
 * catch it here.
 */
package com.ixlatix.sincap.ui.components.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.ixlatix.sincap.BuildConfig
import com.ixlatix.sincap.services.bootstrap.SingletonContainer
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.screens.IFirebaseAnalyticsWrapper
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.state.StateItem
import com.ixlatix.sincap.services.utils.UriTemplate
import com.ixlatix.sincap.ui.modules.agenda.screens.AgendaScreen
import com.ixlatix.sincap.ui.modules.agenda.screens.EditarAgendaScreen
import com.ixlatix.sincap.ui.modules.authentication.screens.AuthenticationScreen
import com.ixlatix.sincap.ui.modules.direccionentregadetail.screen.DireccionEntregaDetailScreen
import com.ixlatix.sincap.ui.modules.forms.screen.FormsScreen
import com.ixlatix.sincap.ui.modules.itinerario.screens.ItinerarioScreen
import com.ixlatix.sincap.ui.modules.rutadiaestatus.screens.RouteStateScreen
import com.ixlatix.sincap.ui.modules.settings.screens.GlobalSettingsScreen
import com.ixlatix.sincap.ui.modules.settings.screens.InternetSettingsScreen
import com.ixlatix.sincap.ui.modules.settings.screens.SystemSettingsScreen
import com.ixlatix.sincap.ui.modules.shared.IPreDefinedActions
import com.ixlatix.sincap.ui.modules.terminarruta.screens.TerminarRutaScreen
import com.ixlatix.sincap.ui.modules.visita.screens.VisitaScreen
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import com.ixlatix.sincap.viewmodels.agenda.IAgendaViewModel
import com.ixlatix.sincap.viewmodels.agenda.IEditarAgendaViewModel
import com.ixlatix.sincap.viewmodels.authentication.IAuthenticationViewModel
import com.ixlatix.sincap.viewmodels.forms.IFormsViewModel
import com.ixlatix.sincap.viewmodels.itinerario.IDireccionEntregaDetailViewModel
import com.ixlatix.sincap.viewmodels.itinerario.IItinerarioViewModel
import com.ixlatix.sincap.viewmodels.routestate.IRouteStateViewModel
import com.ixlatix.sincap.viewmodels.settings.InternetSettingsViewModel
import com.ixlatix.sincap.viewmodels.settings.SystemSettingsViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.ITerminarRutaViewModel
import com.ixlatix.sincap.viewmodels.visita.IVisitaViewModel

// Busca la instancia registrada para el tipo T; falla si no existe o si es nula.
private inline fun <reified T> SingletonContainer.getRegistered(): T {
    // The key is the fully qualified Java name of the requested type, for example
    // "com.ixlatix.sincap.viewmodels.agenda.IAgendaViewModel". An instance registered under a
    // different name, such as its implementing class, is not found by this lookup.
    val name = T::class.java.name
    if (!instances.containsKey(name)) {
        // The message starts with the container's own logPrefix, so the failure shows which
        // container was searched.
        throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $name")
    }
    // Because T is reified, the cast is checked against the real type, so a wrongly typed instance
    // fails here instead of later.
    return instances[name] as T
}

@Composable
fun GlobalNavigationHost(
    navigationService: INavigationService,
    singletonContainer: SingletonContainer,
    currentSate: StateItem,
    context: Context,
    logSource:ILogSource,
    logSourceFactory: ILogSourceFactory){
    // This lookup sits outside LaunchedEffect, so it runs on every recomposition, and a missing
    // registration stops the whole host before any screen is built.
    val firebase: IFirebaseAnalyticsWrapper = singletonContainer.getRegistered<IFirebaseAnalyticsWrapper>()

    // Both state and route are keys. Moving between two detail routes that share a state but
    // differ in id, such as "visita_screen/1" and "visita_screen/2", still runs the effect again.
    LaunchedEffect(currentSate.state, currentSate.route) {
        val screenName = currentSate.screenName

        // The analytics call depends on a build-time flag. The log line below is written either
        // way.
        if(BuildConfig.EnableFirebaseScreenVisit){
            firebase.logScreenView(screenName, screenName, logSource)
        }

        logSource.information("[GlobalNavigationHost] Navegando a pantalla: $screenName, ruta: ${currentSate.route}")
    }

    // The state numbers are not listed in order (2, 4, 5, 8, 9, 10, 6, 7, 3, 101, 100, 11). Any
    // new block needs a value that none of these uses.
    NavigationItem(currentSate = currentSate, state = 2) {
        val viewModel: IAuthenticationViewModel = singletonContainer.getRegistered<IAuthenticationViewModel>()
        // The same registered InternetSettingsViewModel instance is also handed to the state-101
        // screen, because both lookups use the same type key.
        val internetViewModel:InternetSettingsViewModel = singletonContainer.getRegistered<InternetSettingsViewModel>()
        AuthenticationScreen(viewModel,internetViewModel)
    }
    NavigationItem(currentSate = currentSate, state = 4) {
        val viewModel: IRouteStateViewModel = singletonContainer.getRegistered<IRouteStateViewModel>()
        val preDefinedActions: IPreDefinedActions = singletonContainer.getRegistered<IPreDefinedActions>()
        RouteStateScreen(viewModel, preDefinedActions)
    }
    NavigationItem(currentSate = currentSate, state = 5) {
        val preDefinedActions = singletonContainer.getRegistered<IPreDefinedActions>()
        val itinerarioViewModel: IItinerarioViewModel = singletonContainer.getRegistered<IItinerarioViewModel>()
        ItinerarioScreen(preDefinedActions,  itinerarioViewModel)
    }
    NavigationItem(currentSate = currentSate, state = 8) {
        // The placeholder name in braces must match the key read below, including case
        // ("IdDireccionEntrega" here, "idVisita" and "IdForm" further down).
        val uri = "direccion_entrega_detail_screen/{IdDireccionEntrega}"
        val params = UriTemplate.extractUriParameters(uri, currentSate.route, logSource)
        // If the key is missing, a plain Throwable is raised that names both the actual route and
        // the expected template.
        val idDireccionEntrega = params["IdDireccionEntrega"] ?: throw Throwable(
            "[GlobalNavigationHost] error al tratar de navegar al detalle de direccion de entrega, no fue posible extraer el id de cliente de la ruta ${currentSate.route}, " +
                    " template esperado $uri")
        val viewModel: IDireccionEntregaDetailViewModel = singletonContainer.getRegistered<IDireccionEntregaDetailViewModel>()
        val preDefinedActions = singletonContainer.getRegistered<IPreDefinedActions>()
        // Only this screen receives context. The id is converted with toInt, so a route such as
        // "direccion_entrega_detail_screen/42" gives 42, while non-numeric text throws
        // NumberFormatException.
        DireccionEntregaDetailScreen(context, viewModel, idDireccionEntrega.toInt(), preDefinedActions)
    }
    NavigationItem(currentSate = currentSate, state = 9) {
        val uri = "visita_screen/{idVisita}"
        val params = UriTemplate.extractUriParameters(uri, currentSate.route, logSource)
        val idVisita = params["idVisita"] ?: throw Throwable(
            "[GlobalNavigationHost] error al tratar de navegar a la visita, no fue posible extraer el id de visita de la ruta ${currentSate.route}, " +
                    " template esperado visita_screen/{idVisita}")
        val viewModel: IVisitaViewModel = singletonContainer.getRegistered<IVisitaViewModel>()
        // Unlike the delivery-address id, the visit id is passed on as a string with no
        // conversion.
        VisitaScreen(idVisita, viewModel)
    }
    NavigationItem(currentSate = currentSate, state = 10) {
        val uri = "Forms/{IdForm}"
        val params = UriTemplate.extractUriParameters(uri, currentSate.route, logSource)
        val idForm = params["IdForm"] ?: throw Throwable(
            "[GlobalNavigationHost] error al tratar de navegar al detalle de formularios, no fue posible extraer el id del formulario de la ruta ${currentSate.route}, " +
                    " template esperado Forms/{IdForm}")
        val viewModel: IFormsViewModel = singletonContainer.getRegistered<IFormsViewModel>()
        // The form id is also passed on unconverted, as a string.
        FormsScreen(idForm, viewModel)
    }
    NavigationItem(currentSate = currentSate, state = 6) {
        val viewModel: IAgendaViewModel = singletonContainer.getRegistered<IAgendaViewModel>()
        AgendaScreen(viewModel)
    }
    NavigationItem(currentSate = currentSate, state = 7) {
        val uri = "editarAgenda/{fecha}"
        val params = UriTemplate.extractUriParameters(uri, currentSate.route, logSource)
        val fecha = params["fecha"] ?: throw Throwable(
            "[GlobalNavigationHost] error al tratar de navegar a editar agenda, no fue posible extraer la fecha de la ruta ${currentSate.route}, " +
                    " template esperado editarAgenda/{fecha}")
        // The date text taken from the route is turned into a date by LocalDateUtils before the
        // view model is fetched. The accepted format is whatever that helper parses.
        val date = LocalDateUtils.toLocalDateFromString(fecha)
        val viewModel: IEditarAgendaViewModel = singletonContainer.getRegistered<IEditarAgendaViewModel>()
        EditarAgendaScreen(date, viewModel)
    }
    // Navegación de pantallas de Configuración.
    NavigationItem(currentSate = currentSate, state = 3) {
        // This is the only screen that gets navigationService and logSourceFactory. It needs
        // nothing from the container.
        GlobalSettingsScreen(navigationService, logSourceFactory)
    }
    NavigationItem(currentSate = currentSate, state = 101) {
        val viewModel = singletonContainer.getRegistered<InternetSettingsViewModel>()
        InternetSettingsScreen(viewModel)
    }
    NavigationItem(currentSate = currentSate, state = 100) {
        // Each lookup sits inside its lambda, so a view model is fetched only when its block's
        // content runs. A missing registration for an unvisited screen does not fail at start.
        val systemSettingsVM = singletonContainer.getRegistered<SystemSettingsViewModel>()
        SystemSettingsScreen(systemSettingsVM)
    }
    NavigationItem(currentSate = currentSate, state = 11) {
        // The terminar-ruta screen needs only its view model, looked up by the
        // ITerminarRutaViewModel type name.
        val terminarRutaVM = singletonContainer.getRegistered<ITerminarRutaViewModel>()
        TerminarRutaScreen(terminarRutaVM)
    }
}
