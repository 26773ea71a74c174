/*
 * Builds Moshi JSON serializers, each set up for one request, response or stored structure of the
 * app. Every public method starts from a private base builder that registers five shared
 * factories. Some methods then add the form-scheme set on top: a polymorphic IFormItemScheme
 * factory plus one factory per scheme type. Each method then adds only the adapter factories its
 * target types need and calls build. The polymorphic factories choose a concrete form item class
 * from the JSON "type" field, whose labels come from SchemaTypes.getJsonValueForType. Nothing is
 * cached, so each call creates a new builder, new factories and a new Moshi instance.
 */
package com.ixlatix.sincap.services.serialization

import com.ixlatix.sincap.forms.formsscheme.BarcodeScheme
import com.ixlatix.sincap.forms.formsscheme.BoolScheme
import com.ixlatix.sincap.forms.formsscheme.CanvasScheme
import com.ixlatix.sincap.forms.formsscheme.DateScheme
import com.ixlatix.sincap.forms.formsscheme.ExpressionScheme
import com.ixlatix.sincap.forms.formsscheme.GpsScheme
import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.ImageScheme
import com.ixlatix.sincap.forms.formsscheme.InventariosScheme
import com.ixlatix.sincap.forms.formsscheme.NumberScheme
import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.formsscheme.StringScheme
import com.ixlatix.sincap.forms.formsscheme.TimeScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.BarcodeSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.BoolSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.CanvasSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.DataSourceParameterSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.DataSourceSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.DateSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.ExpressionSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.FormSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.GpsSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.GroupSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.ImageSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.InventariosSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.NumberSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.PreciosEspaciosSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.RepeatSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.SchemaTypesAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.SelectItemJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.SelectSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.StringSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.formsscheme.adapters.TimeSchemeJsonAdapterFactory
import com.ixlatix.sincap.forms.models.preciosespacios.sync.adapters.PreciosEspacioSyncItemJsonAdapterFactory
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.storables.BarcodeFormStorable
import com.ixlatix.sincap.forms.storables.BoolFormStorable
import com.ixlatix.sincap.forms.storables.CanvasFormStorable
import com.ixlatix.sincap.forms.storables.DateFormStorable
import com.ixlatix.sincap.forms.storables.ExpressionFormStorable
import com.ixlatix.sincap.forms.storables.GpsFormStorable
import com.ixlatix.sincap.forms.storables.GroupFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.ImageFormStorable
import com.ixlatix.sincap.forms.storables.InventariosFormStorable
import com.ixlatix.sincap.forms.storables.NumberFormStorable
import com.ixlatix.sincap.forms.storables.PreciosEspaciosFormItemStorable
import com.ixlatix.sincap.forms.storables.RepeaterFormStorable
import com.ixlatix.sincap.forms.storables.SelectFormStorable
import com.ixlatix.sincap.forms.storables.StringFormStorable
import com.ixlatix.sincap.forms.storables.TimeFormStorable
import com.ixlatix.sincap.forms.storables.adapters.BarcodeFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.BarcodeResultStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.BoolFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.CanvasFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.CaptureDataStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.DateFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.EspacioStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.ExpressionFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.FormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.GpsErrorStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.GpsFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.GroupFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.ImageFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.ImageValueJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.InventariosFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.MarcaProductoStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.MarcaStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.NumberFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.PreciosEspaciosDataSourceStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.PreciosEspaciosFormItemStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.PreciosEspaciosStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.ProductoStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.RepeaterFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.SelectFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.StringFormStorableJsonAdapterFactory
import com.ixlatix.sincap.forms.storables.adapters.TimeFormStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.authentication.storables.adapters.AuthenticationStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.datasources.converters.DataSourcesStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.imagesforms.converters.ImageFormIndexStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.imagesforms.converters.ImageStatusStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.internetsettings.adapters.InternetSettingsStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.location.storable.adapters.LocationGroupStateStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.location.storable.adapters.LocationGroupStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.location.storable.adapters.LocationItemStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.location.storable.adapters.LocationRepositoryStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.location.storable.adapters.ReliabilityItemStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.navigation.adapters.NavigationStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.rutadia.storables.adapters.RutaDiaStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.visitas.dtos.adapters.VisitaContextJsonAdapterFactory
import com.ixlatix.sincap.repositories.visitas.storable.adapters.VisitaFormSchemaItemStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.visitas.storable.adapters.VisitaStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.visitas.storable.adapters.VisitasRepositoryStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.visitashistorico.storables.adapters.HistoricoCierreRutaStorableJsonAdapterFactory
import com.ixlatix.sincap.repositories.visitashistorico.storables.adapters.VisitasHistoricoStorableJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.agenda.converters.AgendarRequestJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.agenda.converters.AgendarResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.agenda.converters.DireccionEntregaLimitedDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.agenda.converters.DireccionesEntregaAgendadasResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.agenda.converters.GrupoDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.agenda.converters.GruposDireccionesEntregaResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.adapters.CerrarRutaResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.checkversion.adapters.CheckVersionResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.converters.DummyResponseDtoAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters.InventarioDataSourceResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters.InventarioDireccionEntregaDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters.InventarioDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters.ProductoInventarioDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.FormatoMarcaCompetenciaDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.FormatoProductoDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.MarcaCompetenciaDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.MarcaDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.PreciosEspaciosDatasourceResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.ProductoCanalDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.ProductoMarcaCompetenciaDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters.ProductoPrecioDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.converters.SelectDataSourceResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.gps.converters.GpsLogDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.gps.converters.GpsUbicacionDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.gps.converters.SincronizarGpsLogRequestJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.gps.converters.SincronizarGpsLogResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.login.adapters.LoginRequestDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.login.adapters.LoginResponseDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters.ConfiguracionDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters.DireccionEntregaDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters.RutaDiaEstatusResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters.RutaDiaResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.uploadfile.converters.FileDataResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.visita.adapters.ModelItemContractJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.visita.adapters.ModeloDtoJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.visita.adapters.SincronizaVisitaResponseJsonAdapterFactory
import com.ixlatix.sincap.services.httpservices.dtos.visita.adapters.VisitaRequestJsonAdapterFactory
import com.ixlatix.sincap.services.javascript.dtos.adapters.EvaluateResultJsonAdapterFactory
import com.ixlatix.sincap.services.javascript.dtos.adapters.ResultsJsonAdapterFactory
import com.ixlatix.sincap.services.serialization.adapters.BigDecimalJsonAdapterFactory
import com.ixlatix.sincap.services.serialization.adapters.LocalDateJsonAdapterFactory
import com.ixlatix.sincap.services.serialization.adapters.LocalTimeJsonAdapterFactory
import com.ixlatix.sincap.services.serialization.adapters.ZonedDateTimeJsonAdapterFactory
import com.ixlatix.sincap.services.state.adapters.StateItemJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import unnamed.InventarioItemStorableJsonAdapterFactory

/**
 * Holds no fields, so its methods can be called in any order and each returns an independent
 * Moshi. Moshi caches the adapters it creates per instance. A caller that keeps the returned
 * instance therefore reuses those adapters, while calling the method again builds them all from
 * scratch.
 */
object MoshiFactory {

    /**
     * Adds only the DummyResponseDto factory to the base set. Any other class this instance is
     * asked about falls back to Moshi's built-in adapters.
     */
    fun getMoshiForDummyResponse(): Moshi {
        return getBaseMoshiBuilder()
            .add(DummyResponseDtoAdapterFactory())
            .build()
    }

    /**
     * Registers the image status factory alongside the index factory, so this one instance can
     * read and write both types.
     */
    fun getMoshiForImageFormIndexStorable(): Moshi {
        return getBaseMoshiBuilder()
            .add(ImageStatusStorableJsonAdapterFactory())
            .add(ImageFormIndexStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Serializes stored form captures, the widest instance in this object. It combines the whole
     * form-scheme set with the polymorphic IFormItemStorable factory, the fifteen per-storable
     * factories and the factories for the values a capture can hold. These include location, GPS
     * logs and errors, images, barcodes, select items, inventory items and the precios/espacios
     * structures.
     */
    fun getMoshiForFormStorable(): Moshi {
        // Starting from the form-scheme builder, not the base one, also lets IFormItemScheme
        // values reached from these types be resolved through the "type" field.
        return getBaseFormSchemeMoshiBuilder()
            .add(LocationItemStorableJsonAdapterFactory())
            .add(getFormStorablePolymorphicAdapter())
            .add(CaptureDataStorableJsonAdapterFactory())
            .add(FormStorableJsonAdapterFactory())
            .add(GpsLogDtoJsonAdapterFactory())
            .add(ImageValueJsonAdapterFactory())
            .add(BarcodeResultStorableJsonAdapterFactory())
            .add(SelectItemJsonAdapterFactory())
            .add(InventarioItemStorableJsonAdapterFactory())
            .add(GpsErrorStorableJsonAdapterFactory())
            .add(EspacioStorableJsonAdapterFactory())
            .add(PreciosEspaciosStorableJsonAdapterFactory())
            .add(ProductoStorableJsonAdapterFactory())
            .add(MarcaProductoStorableJsonAdapterFactory())
            .add(MarcaStorableJsonAdapterFactory())
            .add(PreciosEspaciosDataSourceStorableJsonAdapterFactory())
            .add(BarcodeFormStorableJsonAdapterFactory())
            .add(BoolFormStorableJsonAdapterFactory())
            .add(CanvasFormStorableJsonAdapterFactory())
            .add(DateFormStorableJsonAdapterFactory())
            .add(ExpressionFormStorableJsonAdapterFactory())
            .add(GpsFormStorableJsonAdapterFactory())
            .add(GroupFormStorableJsonAdapterFactory())
            .add(ImageFormStorableJsonAdapterFactory())
            .add(InventariosFormStorableJsonAdapterFactory())
            .add(NumberFormStorableJsonAdapterFactory())
            .add(SelectFormStorableJsonAdapterFactory())
            .add(StringFormStorableJsonAdapterFactory())
            .add(RepeaterFormStorableJsonAdapterFactory())
            .add(TimeFormStorableJsonAdapterFactory())
            .add(PreciosEspaciosFormItemStorableJsonAdapterFactory())
            .build()
    }

    /**
     * The only method that adds KotlinJsonAdapterFactory. After the five base factories, any
     * Kotlin class without a generated adapter can still be mapped by reflection.
     */
    fun getMoshiForContext(): Moshi {
        // The base factories come first, so BigDecimal, date/time and SchemaTypes values use them
        // rather than the reflective adapter, which sits behind them in lookup order.
        return getBaseMoshiBuilder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * Uses the base factories plus Moshi's built-in adapters only. It suits payloads made of
     * primitives, strings, collections, maps and the base value types.
     */
    fun getMoshiForResponseCodeRequest(): Moshi {
        return getBaseMoshiBuilder()
            .build()
    }

    /**
     * Same configuration as getMoshiForResponseCodeRequest. It is a separate method so each caller
     * has its own entry point.
     */
    fun getMoshiForDataEchoRequest(): Moshi {
        return getBaseMoshiBuilder()
            .build()
    }

    /**
     * Covers both directions of the login call: the request DTO that is written and the response
     * DTO that is read.
     */
    fun getMoshiForLoginRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(LoginRequestDtoJsonAdapterFactory())
            .add(LoginResponseDtoJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the check-version response; nothing beyond the base set is needed besides its own
     * factory.
     */
    fun getMoshiForCheckVersion(): Moshi {
        return getBaseMoshiBuilder()
            .add(CheckVersionResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the route-of-day status response with its single factory on top of the base set.
     */
    fun getMoshiForRutaDiaEstatus(): Moshi {
        return getBaseMoshiBuilder()
            .add(RutaDiaEstatusResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the route-of-day response together with its configuration and delivery address DTOs.
     */
    fun getMoshiForRutaDiaRequest(): Moshi {
        // Uses the form-scheme builder, so any IFormItemScheme reachable from the route-of-day
        // types can be parsed by its "type" label.
        return getBaseFormSchemeMoshiBuilder()
            .add(ConfiguracionDtoJsonAdapterFactory())
            .add(DireccionEntregaDtoJsonAdapterFactory())
            .add(RutaDiaResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the inventory data source response. The data-source scheme and parameter factories are
     * added next to the inventory, delivery address and product DTO factories.
     */
    fun getMoshiForGetInventarioDataSourceRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(DataSourceSchemeJsonAdapterFactory())
            .add(DataSourceParameterSchemeJsonAdapterFactory())
            .add(InventarioDtoJsonAdapterFactory())
            .add(InventarioDireccionEntregaDtoJsonAdapterFactory())
            .add(ProductoInventarioDtoJsonAdapterFactory())
            .add(InventarioDataSourceResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the select data source response and its select items, plus the data-source scheme and
     * parameter types.
     */
    fun getMoshiForGetSelectDataSourceRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(DataSourceSchemeJsonAdapterFactory())
            .add(DataSourceParameterSchemeJsonAdapterFactory())
            .add(SelectDataSourceResponseJsonAdapterFactory())
            .add(SelectItemJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the precios/espacios data source response and the brand, product, competitor, format
     * and channel DTOs it is made of. The same list starts getMoshiForDataSourceStorable.
     */
    fun getMoshiForGetPreciosEspaciosDatasourceRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(DataSourceSchemeJsonAdapterFactory())
            .add(DataSourceParameterSchemeJsonAdapterFactory())
            .add(MarcaDtoJsonAdapterFactory())
            .add(ProductoPrecioDtoJsonAdapterFactory())
            .add(ProductoMarcaCompetenciaDtoJsonAdapterFactory())
            .add(MarcaCompetenciaDtoJsonAdapterFactory())
            .add(FormatoMarcaCompetenciaDtoJsonAdapterFactory())
            .add(FormatoProductoDtoJsonAdapterFactory())
            .add(ProductoCanalDtoJsonAdapterFactory())
            .add(PreciosEspaciosDatasourceResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Stores navigation state. The state item factory is added so the navigation storable's items
     * can be read and written.
     */
    fun getMoshiForNavigationRepository(): Moshi {
        return getBaseMoshiBuilder()
            .add(StateItemJsonAdapterFactory())
            .add(NavigationStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Stores the internet settings storable using its factory plus the base set.
     */
    fun getMoshiForInternetRepository(): Moshi {
        return getBaseMoshiBuilder()
            .add(InternetSettingsStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Stores the whole location repository, from single location items through reliability items
     * and groups to group state.
     */
    fun getMoshiForLocationRepositoryStorable(): Moshi {
        // getMoshiForLocationGroupStorable registers the first three of these same factories. Data
        // written there as a group uses the same adapters here.
        return getBaseMoshiBuilder()
            .add(LocationItemStorableJsonAdapterFactory())
            .add(ReliabilityItemStorableJsonAdapterFactory())
            .add(LocationGroupStorableJsonAdapterFactory())
            .add(LocationGroupStateStorableJsonAdapterFactory())
            .add(LocationRepositoryStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Stores the visits repository and the visits inside it. Location items, delivery address DTOs
     * and per-visit form schema items are registered alongside.
     */
    fun getMoshiForVisitasRepositoryStorable(): Moshi {
        // The form-scheme builder is required here so IFormItemScheme items held by visit form
        // schema items can round-trip.
        return getBaseFormSchemeMoshiBuilder()
            .add(LocationItemStorableJsonAdapterFactory())
            .add(DireccionEntregaDtoJsonAdapterFactory())
            .add(VisitaFormSchemaItemStorableJsonAdapterFactory())
            .add(VisitasRepositoryStorableJsonAdapterFactory())
            .add(VisitaStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Persists the visits history: the same factories as getMoshiForVisitasRepositoryStorable,
     * plus the route-closing history and visits history storables.
     */
    fun getMoshiForVisitHisto(): Moshi {
        return getBaseFormSchemeMoshiBuilder()
            .add(LocationItemStorableJsonAdapterFactory())
            .add(DireccionEntregaDtoJsonAdapterFactory())
            .add(VisitaFormSchemaItemStorableJsonAdapterFactory())
            .add(VisitasRepositoryStorableJsonAdapterFactory())
            .add(VisitaStorableJsonAdapterFactory())
            .add(HistoricoCierreRutaStorableJsonAdapterFactory())
            .add(VisitasHistoricoStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Serializes a visit context together with its location items and delivery address DTOs.
     */
    fun getMoshiForVisitasContext(): Moshi {
        // Uses the form-scheme builder, so form scheme items reachable from the visit context
        // resolve through their "type" label.
        return getBaseFormSchemeMoshiBuilder()
            .add(LocationItemStorableJsonAdapterFactory())
            .add(DireccionEntregaDtoJsonAdapterFactory())
            .add(VisitaContextJsonAdapterFactory())
            .build()
    }

    /**
     * Stores one location group: location items, reliability items and the group itself, without
     * repository-level state.
     */
    fun getMoshiForLocationGroupStorable(): Moshi {
        return getBaseMoshiBuilder()
            .add(LocationItemStorableJsonAdapterFactory())
            .add(ReliabilityItemStorableJsonAdapterFactory())
            .add(LocationGroupStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Stores the route-of-day repository. It matches getMoshiForRutaDiaRequest with the storable
     * wrapper's factory added, so a stored response uses the same adapters used to read it from
     * the server.
     */
    fun getMoshiForRutaDiaRepositoryStorable(): Moshi {
        return getBaseFormSchemeMoshiBuilder()
            .add(ConfiguracionDtoJsonAdapterFactory())
            .add(DireccionEntregaDtoJsonAdapterFactory())
            .add(RutaDiaResponseJsonAdapterFactory())
            .add(RutaDiaStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Stores the authentication storable on top of the form-scheme builder rather than the plain
     * base builder.
     */
    fun getMoshiForAuthenticationStorable(): Moshi {
        return getBaseFormSchemeMoshiBuilder()
            .add(AuthenticationStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Stores all data sources in one instance by combining three factory lists. These are the
     * precios/espacios list from getMoshiForGetPreciosEspaciosDatasourceRequest, the select list
     * from getMoshiForGetSelectDataSourceRequest and the inventory list from
     * getMoshiForGetInventarioDataSourceRequest, followed by the data sources storable factory.
     */
    fun getMoshiForDataSourceStorable(): Moshi {
        // Moshi consults factories in registration order, and the first one that returns an
        // adapter for a type wins. Where a factory appears more than once below, the earliest
        // registration is the one that serves its type.
        return getBaseMoshiBuilder()
            .add(DataSourceSchemeJsonAdapterFactory())
            .add(DataSourceParameterSchemeJsonAdapterFactory())
            .add(MarcaDtoJsonAdapterFactory())
            .add(ProductoPrecioDtoJsonAdapterFactory())
            .add(ProductoMarcaCompetenciaDtoJsonAdapterFactory())
            .add(MarcaCompetenciaDtoJsonAdapterFactory())
            .add(FormatoMarcaCompetenciaDtoJsonAdapterFactory())
            .add(FormatoProductoDtoJsonAdapterFactory())
            .add(ProductoCanalDtoJsonAdapterFactory())
            .add(PreciosEspaciosDatasourceResponseJsonAdapterFactory())
            .add(DataSourceSchemeJsonAdapterFactory())
            .add(DataSourceParameterSchemeJsonAdapterFactory())
            .add(SelectDataSourceResponseJsonAdapterFactory())
            .add(SelectItemJsonAdapterFactory())
            .add(DataSourceSchemeJsonAdapterFactory())
            .add(DataSourceParameterSchemeJsonAdapterFactory())
            .add(InventarioDtoJsonAdapterFactory())
            .add(InventarioDireccionEntregaDtoJsonAdapterFactory())
            .add(ProductoInventarioDtoJsonAdapterFactory())
            .add(InventarioDataSourceResponseJsonAdapterFactory())
            .add(DataSourcesStorableJsonAdapterFactory())
            .add(DataSourcesStorableJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the delivery address groups response: limited delivery address DTOs inside group DTOs
     * inside the response.
     */
    fun getMoshiForGetGruposDireccionesEntregaRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(DireccionEntregaLimitedDtoJsonAdapterFactory())
            .add(GrupoDtoJsonAdapterFactory())
            .add(GruposDireccionesEntregaResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the scheduled delivery addresses response and the limited delivery address DTOs it
     * lists.
     */
    fun getMoshiForGetDireccionesEntregaAgendadasRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(DireccionEntregaLimitedDtoJsonAdapterFactory())
            .add(DireccionesEntregaAgendadasResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Covers the scheduling call in both directions: the request that is written and the response
     * that is read.
     */
    fun getMoshiForAgendarRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(AgendarResponseJsonAdapterFactory())
            .add(AgendarRequestJsonAdapterFactory())
            .build()
    }

    /**
     * Serializes GPS log synchronization. The request is built from GPS log and location DTOs, and
     * the response is read back with the same instance.
     */
    fun getMoshiForSincronizarGpsRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(GpsUbicacionDtoJsonAdapterFactory())
            .add(GpsLogDtoJsonAdapterFactory())
            .add(SincronizarGpsLogRequestJsonAdapterFactory())
            .add(SincronizarGpsLogResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the file upload response with its single factory on top of the base set.
     */
    fun getMoshiForUploadFileRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(FileDataResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Serializes visit synchronization: the visit request with its model and GPS location DTOs,
     * and the sync response.
     */
    fun getMoshiForSincronizarVisitaRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(ModeloDtoJsonAdapterFactory())
            .add(GpsUbicacionDtoJsonAdapterFactory())
            .add(VisitaRequestJsonAdapterFactory())
            .add(SincronizaVisitaResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Reads the route-closing response with its single factory on top of the base set.
     */
    fun getMoshiForCerrarRutaRequest(): Moshi {
        return getBaseMoshiBuilder()
            .add(CerrarRutaResponseJsonAdapterFactory())
            .build()
    }

    /**
     * Serializes model item contracts for sync. It registers the capture data, GPS, inventory
     * item, precios/espacios sync item and select item factories. It does not include the
     * form-scheme set, so IFormItemScheme is not handled polymorphically here.
     */
    fun getMoshiForSyncModelItemContractWithKey(): Moshi {
        return getBaseMoshiBuilder()
            .add(GpsUbicacionDtoJsonAdapterFactory())
            .add(CaptureDataStorableJsonAdapterFactory())
            .add(ModelItemContractJsonAdapterFactory())
            .add(InventarioItemStorableJsonAdapterFactory())
            .add(GpsErrorStorableJsonAdapterFactory())
            .add(PreciosEspacioSyncItemJsonAdapterFactory())
            .add(SelectItemJsonAdapterFactory())
            .build()
    }

    /**
     * Returns the form-scheme builder with nothing added. Parsing IFormItemScheme by "type" and
     * the per-scheme types is all this instance does beyond the base set.
     */
    fun getMoshiForFormScheme(): Moshi {
        return getBaseFormSchemeMoshiBuilder()
            .build()
    }

    /**
     * Uses only the base factories plus Moshi's built-ins, the same configuration as
     * getMoshiForResponseCodeRequest.
     */
    fun getMoshiForEs(): Moshi {
        return getBaseMoshiBuilder()
            .build()
    }

    /**
     * Reads evaluation output: the evaluate result and the results type it is registered
     * alongside.
     */
    fun getMoshiForEvaluationResponse(): Moshi {
        return getBaseMoshiBuilder()
            .add(EvaluateResultJsonAdapterFactory())
            .add(ResultsJsonAdapterFactory())
            .build()
    }

    // Privates

    private fun getBaseFormSchemeMoshiBuilder(): Moshi.Builder {
        // The polymorphic factory goes ahead of the per-scheme factories without shadowing them,
        // because it only answers requests for exactly IFormItemScheme. A request for a concrete
        // class such as BoolScheme reaches that class's own factory. When the polymorphic adapter
        // reads or writes an item, it asks the same Moshi for those concrete adapters.
        return getBaseMoshiBuilder()
            .add(getFormSchemePolymorphicAdapter())
            .add(BarcodeSchemeJsonAdapterFactory())
            .add(BoolSchemeJsonAdapterFactory())
            .add(CanvasSchemeJsonAdapterFactory())
            .add(DataSourceParameterSchemeJsonAdapterFactory())
            .add(DataSourceSchemeJsonAdapterFactory())
            .add(DateSchemeJsonAdapterFactory())
            .add(ExpressionSchemeJsonAdapterFactory())
            .add(FormSchemeJsonAdapterFactory())
            .add(GpsSchemeJsonAdapterFactory())
            .add(GroupSchemeJsonAdapterFactory())
            .add(ImageSchemeJsonAdapterFactory())
            .add(InventariosSchemeJsonAdapterFactory())
            .add(NumberSchemeJsonAdapterFactory())
            .add(PreciosEspaciosSchemeJsonAdapterFactory())
            .add(RepeatSchemeJsonAdapterFactory())
            .add(SelectItemJsonAdapterFactory())
            .add(SelectSchemeJsonAdapterFactory())
            .add(StringSchemeJsonAdapterFactory())
            .add(TimeSchemeJsonAdapterFactory())
    }

    /**
     * Maps IFormItemStorable to fifteen concrete storables through the JSON key "type". On
     * reading, the label found under that key selects the class, so a Number label yields
     * NumberFormStorable through NumberFormStorableJsonAdapterFactory. No fallback is configured,
     * so an unregistered label fails with JsonDataException. On writing, the runtime class must be
     * one of the fifteen listed.
     */
    private fun getFormStorablePolymorphicAdapter(): PolymorphicJsonAdapterFactory<IFormItemStorable> {
        // Each withSubtype returns a new factory rather than changing the receiver, so only the
        // end of this chain carries all fifteen subtypes. If getJsonValueForType gave two types
        // the same label, withSubtype would throw IllegalArgumentException when this method runs.
        return PolymorphicJsonAdapterFactory.of(IFormItemStorable::class.java, "type")
            .withSubtype(
                BarcodeFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Barcode)
            )
            .withSubtype(
                BoolFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Bool)
            )
            .withSubtype(
                CanvasFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Canvas)
            )
            .withSubtype(
                DateFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Date)
            )
            .withSubtype(
                ExpressionFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Expression)
            )
            .withSubtype(
                GpsFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Gps)
            )
            .withSubtype(
                GroupFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Group)
            )
            .withSubtype(
                ImageFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Image)
            )
            .withSubtype(
                InventariosFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Inventarios)
            )
            .withSubtype(
                NumberFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Number)
            )
            .withSubtype(
                PreciosEspaciosFormItemStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.PreciosEspacios)
            )
            .withSubtype(
                RepeaterFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Repeat)
            )
            .withSubtype(
                SelectFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Select)
            )
            .withSubtype(
                StringFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.String)
            )
            .withSubtype(
                TimeFormStorable::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Time)
            )
    }

    /**
     * Maps IFormItemScheme to fifteen concrete scheme classes through the key "type". It uses the
     * same SchemaTypes labels as getFormStorablePolymorphicAdapter, so a scheme item and the
     * storable for that schema type carry the same label. For example, JSON whose "type" is the
     * Date label, requested as IFormItemScheme, is read as DateScheme through
     * DateSchemeJsonAdapterFactory. An unregistered label fails because no fallback is set.
     */
    private fun getFormSchemePolymorphicAdapter(): PolymorphicJsonAdapterFactory<IFormItemScheme> {
        // Any label added here for a new schema type needs a matching subtype in
        // getFormStorablePolymorphicAdapter if that type is also stored. Otherwise the scheme
        // parses but its stored capture cannot be read or written as IFormItemStorable.
        return PolymorphicJsonAdapterFactory.of(IFormItemScheme::class.java, "type")
            .withSubtype(
                BarcodeScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Barcode)
            )
            .withSubtype(
                BoolScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Bool)
            )
            .withSubtype(
                CanvasScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Canvas)
            )
            .withSubtype(
                DateScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Date)
            )
            .withSubtype(
                ExpressionScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Expression)
            )
            .withSubtype(
                GpsScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Gps)
            )
            .withSubtype(
                GroupScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Group)
            )
            .withSubtype(
                ImageScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Image)
            )
            .withSubtype(
                InventariosScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Inventarios)
            )
            .withSubtype(
                NumberScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Number)
            )
            .withSubtype(
                PreciosEspaciosScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.PreciosEspacios)
            )
            .withSubtype(
                RepeatScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Repeat)
            )
            .withSubtype(
                SelectScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Select)
            )
            .withSubtype(
                StringScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.String)
            )
            .withSubtype(
                TimeScheme::class.java,
                SchemaTypes.getJsonValueForType(SchemaTypes.Time)
            )
    }

    /**
     * Every Moshi built by this object starts here, so a factory added to this list reaches all of
     * them. Being registered first, these five factories are consulted before any factory a caller
     * adds and before Moshi's built-in adapters.
     */
    private fun getBaseMoshiBuilder(): Moshi.Builder {
        return Moshi.Builder()
            .add(BigDecimalJsonAdapterFactory())
            .add(LocalDateJsonAdapterFactory())
            .add(LocalTimeJsonAdapterFactory())
            .add(ZonedDateTimeJsonAdapterFactory())
            .add(SchemaTypesAdapterFactory())
    }
}
