/*
 * Centralises how the app's errors are built. Each member makes an exception from a message, a
 * category string and a numeric code. Callers throw or emit what these members return instead of
 * building exceptions inline. Codes in the 4000s are paired with "ClientError", most codes in the
 * 5000s with "Error", and every code in the 6000s with "ServerError". Members declared as plain
 * exception vals hand out one shared instance, while functions and lambda-valued vals build a new
 * exception on every call. Some members return subtypes such as invalid input, validation or HTTP
 * errors, which lets callers tell them apart by type.
 */
package com.ixlatix.sincap.common.exceptions

import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.models.GroupFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpTimeOutException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException

/**
 * Kotlin initialises every val below once, on first access to Exceptions, so the eager instances
 * exist before any caller asks for them.
 */
object Exceptions {
    /**
     * No declared type, so this is typed as InvalidUserInputException and can be caught as that
     * subtype; every access returns this same object.
     */
    val notEmptyPasswordException = InvalidUserInputException("Por favor capture la contraseña", "ClientError", 4001)

    val notEmptyUserException = InvalidUserInputException("Por favor capture el usuario", "ClientError", 4002)

    /**
     * A lambda rather than an instance: each call such as cannotChangeUser(usuario) builds a new
     * exception naming the user who must sign in.
     */
    val cannotChangeUser = { usuario: String -> IxlaTixException("Hay una ruta iniciada o dentro de una operación que no permite cambiar de usuario, por favor ingresa con $usuario", "ClientError", 4011) }

    /**
     * This builds the InvalidNavigationException subtype but returns it as IxlaTixException. The
     * cause is passed through so the failed validation stays in the chain.
     */
    fun invalidNavigationException(currentInvalid: IFormItem, target: IFormItem, cause: Throwable?): IxlaTixException =
        InvalidNavigationException("Error al tratar de navegar a ${target.debugId} la pregunta ${currentInvalid.debugId} no tiene una respuesta valida", "ClientError", 4008, cause)

    /**
     * Identifies the form by id and its scheme as schemeId::schemeNombre::schemeVersion; the next
     * three lambdas use the same layout and differ only in wording and code, 4004 to 4006.
     */
    val formModelAlreadyOnLast = { formModel: FormModel -> IxlaTixException("El formulario con id ${formModel.id} y esquema Id ${formModel.schemeId}::${formModel.schemeNombre}::${formModel.schemeVersion} ya esta en la ultima pregunta", "ClientError", 4003) }

    val formModelAlreadyOnFirst = { formModel: FormModel -> IxlaTixException("El formulario con id ${formModel.id} y esquema Id ${formModel.schemeId}::${formModel.schemeNombre}::${formModel.schemeVersion} ya esta en la primera pregunta", "ClientError", 4004) }

    val formModelWithoutFormItem = { formModel: FormModel -> IxlaTixException("El formulario con id ${formModel.id} y esquema Id ${formModel.schemeId}::${formModel.schemeNombre}::${formModel.schemeVersion} no contiene ninguna pregunta", "ClientError", 4005) }

    val formModelWithoutVisibleFormItem = { formModel: FormModel -> IxlaTixException("El formulario con id ${formModel.id} y esquema Id ${formModel.schemeId}::${formModel.schemeNombre}::${formModel.schemeVersion} no contiene ninguna pregunta visible", "ClientError", 4006) }

    val repeaterWithoutProperties = { repeatScheme: RepeatScheme -> IxlaTixException("El repetidor con id ${repeatScheme.name} no tiene propiedades/form items configurados", "ClientError", 4007) }

    /**
     * The declared return type is IxlaTixException, so callers see the base type and need an
     * is-check or a typed catch to detect FormItemValidationException.
     */
    fun formItemValidationException(message: String): IxlaTixException = FormItemValidationException(message, "ClientError", 4009)

    fun visitValidationException(message: String): IxlaTixException = VisitValidationException(message, "ClientError", 4010)

    /**
     * No declared return type, so the result is typed as RutaDiaNoIniciadaException; operation
     * names the action that was refused.
     */
    fun rutaDiaNoIniciadaException(operation: String) = RutaDiaNoIniciadaException("La operación $operation no puede realizarse ya que la ruta dia no iniciada", "Error", 5001)

    val formEsquemaNoExiste = { schemeId: String -> IxlaTixException("El esquema con id $schemeId no existe en el índice", "Error", 5002) }

    val visitaNoExiste = { visitaId: String -> IxlaTixException("La visita con id $visitaId no existe en el índice", "Error", 5003) }

    fun expressionNotEvaluatedException(formItem: IFormItem) = IxlaTixException("Las expresiones no han sido evaluadas para la pregunta ${formItem.debugId}", "Error", 5004)

    /**
     * Reports the simple name of the value's runtime class; the expected*Value functions below
     * follow this pattern, each with one expected type.
     */
    fun expectedStringValue(typeReceived: IFormValue) = IxlaTixException("Expected StringValue, received ${typeReceived.javaClass.simpleName}", "Error", 5005)

    fun expectedNumberValue(typeReceived: IFormValue) = IxlaTixException("Expected NumberValue, received ${typeReceived.javaClass.simpleName}", "Error", 5006)

    fun expectedBooleanValue(typeReceived: IFormValue) = IxlaTixException("Expected BooleanValue, received ${typeReceived.javaClass.simpleName}", "Error", 5007)

    fun expectedTimeValue(typeReceived: IFormValue) = IxlaTixException("Expected TimeValue, received ${typeReceived.javaClass.simpleName}", "Error", 5008)

    fun expectedDateValue(typeReceived: IFormValue) = IxlaTixException("Expected DateValue, received ${typeReceived.javaClass.simpleName}", "Error", 5009)

    fun expectedGpsValue(typeReceived: IFormValue) = IxlaTixException("Expected GpsValue, received ${typeReceived.javaClass.simpleName}", "Error", 5010)

    fun expectedImageValue(typeReceived: IFormValue) = IxlaTixException("Expected ImageValue, received ${typeReceived.javaClass.simpleName}", "Error", 5011)

    /**
     * expectedCanvasValue, expectedCanvasAdaptedValue, expectedSelectValue and
     * expectedPreciosEspaciosValue all carry code 5012, so the message, not the code, tells which
     * type was expected.
     */
    fun expectedCanvasValue(typeReceived: IFormValue) = IxlaTixException("Expected CanvasValue, received ${typeReceived.javaClass.simpleName}", "Error", 5012)

    fun expectedCanvasAdaptedValue(typeReceived: IFormValue) = IxlaTixException("Expected CanvasAdaptedValue, received ${typeReceived.javaClass.simpleName}", "Error", 5012)

    fun expectedInventarioValue(typeReceived: IFormValue) = IxlaTixException("Expected InventarioValue, received ${typeReceived.javaClass.simpleName}", "Error", 5013)

    fun productoDoesNotExistsInInventory(idProducto: Int) = IxlaTixException("No hay productos con ID $idProducto", "Error", 5014)

    fun inventarioDataSourceIsRequired() = IxlaTixException("El inventario datasource no puede ser nulo", "Error", 5015)

    fun expectedSelectValue(typeReceived: IFormValue) = IxlaTixException("Expected SelectedValue, received ${typeReceived.javaClass.simpleName}", "Error", 5012)

    fun expectedPreciosEspaciosValue(typeReceived: IFormValue) = IxlaTixException("Expected PreciosEspaciosValue, received ${typeReceived.javaClass.simpleName}", "Error", 5012)

    /**
     * A shared instance for use of the form model before setData; the same object is returned on
     * every access, as with visitaHasNotBeingAssigned.
     */
    val formModelHasNotBeingAssigned = IxlaTixException("FormModel no fue asignado por favor ejecutar setData", "Error", 5027)

    fun forModelOperationNotSupported(operation: String) = IxlaTixException("FormModel does not support the operation $operation not supported", "Error", 5026)

    val visitaHasNotBeingAssigned = IxlaTixException("La visita no ha sido asignada por favor ejecute setData", "Error", 5028)

    val imageDoesNotExists = { imageId: String -> IxlaTixException("La imagen con id $imageId no existe", "Error", 5029) }

    val imageCannotBeDecoded = { imageId: String -> IxlaTixException("La imagen con id $imageId no pudo sere decodificada", "Error", 5030) }

    val formModelDoesNotExists = { formId: String -> IxlaTixException("El formulario con id $formId no existe", "Error", 5031) }

    val repeaterCannotHaveDirectChildren = { repeatScheme: RepeatScheme -> IxlaTixException("El repetidor  ${repeatScheme.name} no puede tener propiedades hijas directas", "ClientError", 5032) }

    fun currentFormHasNotBeenInitialized(idModel: String) = IxlaTixException("El formulario con id $idModel no ha sido inicializado", "Error", 5033)

    /**
     * Here the target is absent from the form; formItemTargetNotFound below covers a target that
     * exists but was not reached when moving forward.
     */
    fun formItemTargetDoesNotExist(formModel: FormModel, target: IFormItem): Throwable = IxlaTixException("El formulario ${formModel.id} no contiene la pregunta ${target.debugId}", "Error", 5034)

    fun formItemTargetNotFound(formModel: FormModel, target: IFormItem): Throwable {
        val targetLabel = target.debugId
        val sourceFormLabel = formModel.id
        // The model must have a current item: if it is null, the !! throws NullPointerException
        // instead of producing this error.
        val currentItem = formModel.currentFormItem!!

        // Joins the current item's scheme name and its path with ::, so a scheme named Q with path
        // p gives the label Q::p.
        val currentLabel = "${currentItem.formScheme.name}::${currentItem.path}"

        return IxlaTixException(
            "La pregunta $targetLabel existe en el formulario $sourceFormLabel, " +
                "pero no se encontro al navegar hacia adelante desde $currentLabel",
            "Error",
            5035
        )
    }

    fun formIndexDoesNotContainsItem(formItemId: String): Throwable = IxlaTixException("El formulario no tiene el form item con id $formItemId", "Error", 5036)

    fun noStorableFoundWithKey(key: String): Throwable = IxlaTixException("No storable group found with key $key", "Error", 5037)

    fun formModelVisitIdDoesNotMatchVisitModelId(formModel: FormModel, visitaModel: VisitaModel) =
        IxlaTixException("Formulario Id Visita: ${formModel.idVisita} no concuerda con modelo visita id ${visitaModel.id}", "Error", 5038)

    fun cannotCreateFormOperationServiceBeforeSettingFormId(): Throwable =
        IxlaTixException("Error al crear FormOperationsService, El Form Id no ha sido asignado", "Error", 5039)

    /**
     * Names the blocking question by its scheme name rather than its debugId.
     */
    fun formModelNotOnLastCannotTerminate(formModel: FormModel, currentFormItem: IFormItem): Throwable =
        IxlaTixException("No se puede terminar el formulario ${formModel.id} la pregunta actual ${currentFormItem.formScheme.name} no es la última", "Error", 5040)

    /**
     * Interpolates the whole formModel, so the text shows whatever FormModel.toString produces
     * rather than only the id.
     */
    fun emptyFormModel(formModel: FormModel): Throwable = IxlaTixException("El formulario $formModel no tiene preguntas", "Error", 5041)

    fun emptyGroup(group: GroupFormItem): Throwable = IxlaTixException("El grupo ${group.debugId} no tiene preguntas", "Error", 5042)

    /**
     * Adds the scheme type so the message shows what kind of item was current instead of a
     * repeater.
     */
    fun currentFormItemIsNotARepeat(currentFormItem: IFormItem): Throwable =
        IxlaTixException("La pregunta actual no es un repeater no se puede navegar, pregunta actual : ${currentFormItem.debugId} ${currentFormItem.formScheme.type}", "Error", 5043)

    fun targetFormItemIsNotOfRepeater(repeater: RepeatFormItem, firstFormItem: IFormItem): Throwable =
        IxlaTixException("La pregunta ${firstFormItem.debugId} no es el hija de repeater ${repeater.debugId}", "Error", 5044)

    /**
     * When the item has no prev, the safe call yields null and the message ends with the text
     * null.
     */
    fun formItemIsNotFirstOnChain(firstFormItem: IFormItem): Throwable =
        IxlaTixException("La pregunta ${firstFormItem.debugId} no es la primera de la cadena prev item ${firstFormItem.prev?.debugId}", "Error", 5045)

    fun repeatWithNoVisibleItems(): Throwable = IxlaTixException("El repeater no tiene ninguna pregunta visible", "Error", 5046)

    fun visitNotLoaded(): Throwable = IxlaTixException("La visita no esta cargada en el view model", "Error", 5047)

    /**
     * Includes the visit's status so the state that blocked the operation appears in the message.
     */
    fun visitIsNotTerminated(visitaModel: VisitaModel): Throwable =
        IxlaTixException("La visita ${visitaModel.id} no ha sido terminada ${visitaModel.status}", "Error", 5048)

    fun visitDoesNotHaveModel(visita: VisitaModel, formId: String): Throwable = IxlaTixException("La visita ${visita.id} no tiene el formulario con id $formId", "Error", 5049)

    fun formItemValueCannotBeNull(formItem: IFormItem): Throwable =
        IxlaTixException("La pregunta ${formItem.debugId} tiene un valor nulo", "Error", 5050)

    /**
     * A shared instance like the other plain vals, unlike the function-built errors around it.
     */
    val expressionFormCannotSetValueManually: IxlaTixException = IxlaTixException(
            "Expression form item cannot set value manually",
            "Error",
            5052
        )

    val expressionFormCannotUseNonEvalExpressionResults: IxlaTixException = IxlaTixException(
            "Expression form item cannot use non eval expression results",
            "Error",
            5052
        )

    fun selectDataSourceCannotBeNullOrEmpty(): IxlaTixException = IxlaTixException(
            "Select data source cannot be null",
            "Error",
            5053
        )

    /**
     * The hash is echoed in the message so the missing Select data source entry can be traced.
     */
    fun noSelectCommandForId(hash: String): IxlaTixException {
        return IxlaTixException(
            "Datasource with hash $hash for Select does not exists",
            "Error",
            5054
        )
    }

    fun preciosEspaciosDataSourceCannotBeNullOrEmpty(): IxlaTixException = IxlaTixException(
            "Precios y espacios data source cannot be null",
            "Error",
            5053
        )

    /**
     * Declared with an explicit function type, so it is called like a function,
     * expectedBarcodeValue(value), and builds a new exception per call.
     */
    val expectedBarcodeValue: (IFormValue) -> IxlaTixException = {
        typeReceived ->
        IxlaTixException(
            "Expected Barcode value, received ${typeReceived.javaClass.simpleName}",
            "Error",
            5051
        )
    }


    /**
     * Server-side data problems start here, each categorised ServerError with codes from 6001
     * upward.
     */
    fun rutaDiaWithoutFormSchemes() = IxlaTixException("La ruta no tiene ningun cuestionario asignado", "ServerError", 6001)

    fun direccionEntregaAssignedToNotProvidedForm(direccionEntrega: Int, formId: String) = IxlaTixException("Direccion de entrega $direccionEntrega tiene formulario $formId, que no fue incluido en la respuesta", "ServerError", 6002)

    /**
     * The context text is inserted after El; this function and the next differ only in whether
     * visible items are counted in the wording.
     */
    fun currentContextDoesNotHaveFormItems(context: String) = IxlaTixException("El $context no tiene ninguna pregunta", "ServerError", 6003)

    fun currentContextWithoutVisibleFormItems(context: String) = IxlaTixException("El $context no tiene ninguna pregunta visible", "ServerError", 6004)

    /**
     * Returns the HttpTimeOutException subtype with the message passed through unchanged.
     */
    fun httpTimeOutException(message: String) = HttpTimeOutException(message, "ServerError", 6005)

    /**
     * Passes the request details through in order and adds category ServerError and code 6006;
     * cause defaults to null when there is no underlying throwable.
     */
    fun httpException(code: Int, body: String, requestId: String, url: String, httpMethod: String, requestSizeInBytes: Long, responseSizeInBytes: Long, totalAttempts: Int, cause: Throwable? = null) =
        HttpException(code, body, requestId, url, httpMethod, requestSizeInBytes, responseSizeInBytes, totalAttempts, "ServerError", 6006, cause)

    /**
     * Argument order differs from httpException. The fixed code 6007 goes second and the server's
     * own code third. The category comes before the message, and debugMessage (the debugId) defaults to "".
     */
    fun httpWithErrorCodeException(code: Int, errorCode: Int, errorMessage: String, requestId: String, url: String, httpMethod: String, operation: String, requestSizeInBytes: Long, responseSizeInBytes: Long, totalAttempts: Int, debugMessage: String = "") =
        HttpWithErrorCodeException(code, 6007, errorCode, "ServerError", errorMessage, requestId, url, httpMethod, operation, requestSizeInBytes, responseSizeInBytes, totalAttempts, debugMessage)

    /**
     * Errors raised while sending a request to the server.
     */
    object send {
        // Builds a fresh instance on each call, like the functions in the enclosing object.
        fun ERROR_DUEADESCONOCIDA(): IxlaTixException = IxlaTixException("Error desconocido al comunicarse con el servidor", "Error", 5055)
    }

    /**
     * Ids are joined with commas inside brackets in the set's iteration order, so 3 and 7 give
     * [3,7] and an empty set gives [].
     */
    fun direccionesEntregaRepetidas(ids: Set<Int>): IxlaTixException =
        IxlaTixException("Direcciones de entrega con id's repetidos [${ids.joinToString(",")}]", "ServerError", 6008)

    fun preciosEspaciosSinProductos(name: String) =
        IxlaTixException("El datasource de precios y espacios $name no tiene productos", "ServerError", 6009)

    /**
     * errorIds lists ids that are referenced but missing from the product list, joined like
     * direccionesEntregaRepetidas; codes 6010 to 6014 share this name-plus-ids shape for different
     * sections of a data source.
     */
    fun preciosEspaciosMarcaCompetenciaConProductoNoEnLista(name: String, errorIds: List<Int>): IxlaTixException
    =
        IxlaTixException("El datasource de precios y espacios $name en productosMarcaCompetencia tiene id de productos que no existen  en la lista de productos  ids [${errorIds.joinToString(",")}]", "ServerError", 6010)

    fun preciosEspaciosProductosCanalesConProductoNoEnLista(name: String, errorIds: List<Int>): IxlaTixException {
        return IxlaTixException("El datasource de precios y espacios $name en productosCanales tiene id de productos que no existen en la lista de productos  ids [${errorIds.joinToString(",")}]",
            "ServerError",
            6011
        )
    }

    fun preciosEspaciosFormatosMarcaCompetenciaNoEnLista(name: String, errorIds: List<Int>) =
        IxlaTixException("El datasource de precios y espacios $name en formatosMarcaCompetencia tiene ids de marcas competencia que no existen  en la lista de marcas competencia  ids [${errorIds.joinToString(",")}]", "ServerError", 6012)

    fun preciosEspaciosFormatosProductosNoEnLista(name: String, errorIds: List<Int>) =
        IxlaTixException("El datasource de precios y espacios $name en formatosProductos tiene ids de marcas competencia que no existen  en la lista de marcas competencia  ids [${errorIds.joinToString(",")}]", "ServerError", 6013)

    /**
     * Same shape for an inventory data source; a list that repeats an id prints each occurrence.
     */
    fun inventariosDireccionesEntregaProductosNoEnLista(name: String, errorIds: List<Int>) =
        IxlaTixException("El datasource de inventarios $name tiene asignados ids de productos que no se encuentran  en la lista de productos, ids [${errorIds.joinToString(",")}]", "ServerError", 6014)
}
