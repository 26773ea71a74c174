/*
 * Holds compile-time string keys for measured operations and counters, grouped by app area.
 * Top-level names get the "Action." prefix, and each nested object builds its names from its own
 * prefix. Because of that, the same short constant name can appear at two levels and still yield
 * two distinct keys.
 */
package com.ixlatix.sincap.services.metrics.measures.common

/**
 * An object with only const vals carries no runtime state, and its values can be used wherever
 * Kotlin needs a constant, such as in annotations or when branches.
 */
object MetricNames {

    /**
     * A const built only from other consts stays a compile-time constant, so callers inline the
     * text. Changing this value means rebuilding every caller, not just this file.
     */
    private const val PREFIX = "Action."

    //ANDROID
    const val INIT_APP = "${PREFIX}IniciandoApp"
    const val INIT_BOOTSTRAP = "${PREFIX}IniciandoBootstrap"
    const val VALIDAR_USUARIO = "${PREFIX}ValidarUsuario"


    //LOAD / SYNC
    const val SYNC_DOCS_ON_DEMAND = "${PREFIX}SincronizarDocumentosBajoDemanda"
    /**
     * Nothing here checks that values are unique, so a new entry must not reuse an existing string
     * or two operations would share one key.
     */
    const val MARK_PENDING = "${PREFIX}MarcarPendiente"
    const val RESOLVE_PENDING = "${PREFIX}ResolverPendiente"
    const val GET_PENDING_SYNC_DOCUMENTS = "${PREFIX}ObtenerDocumentosParaSincronizar"
    const val REFRESH_PENDING = "${PREFIX}RefrescarPendientes"
    const val LOAD_PENDING_INSTANCES = "${PREFIX}CargarInstanciasPendientes"

    //VISITAS
    const val CREAR_VISITAS = "${PREFIX}CrearVisita"
    const val CARGAR_VISITAS = "${PREFIX}CargarVisita"
    const val SINCRONIZAR_VISITAS = "${PREFIX}SincronizarVisitas"
    const val CARGAR_DIRECCIONES_ENTREGA = "${PREFIX}CargarDireccionEntrega"
    const val TERMINAR_VISITA = "${PREFIX}TerminarVisita"
    const val CANCELAR_VISITA = "${PREFIX}CancelarVisita"

    //UBICACIONES
    const val SINCRONIZAR_LOCATIONS = "${PREFIX}SincronizarUbicaciones"


    //FORMS
    const val LOAD_FORM = "${PREFIX}CargarFormulario"
    const val SELECT_FORM_SCHEME = "${PREFIX}SeleccionarFormScheme"
    const val SET_FORM_ITEM = "${PREFIX}AsignarFormItemAlFormulario"
    const val UPDATE_FORM_ITEM_VALUE = "${PREFIX}ActualizarValorAFormItemActual"
    const val MOVE_NEXT = "${PREFIX}MoverPreguntaSiguiente"
    const val MOVE_PREV = "${PREFIX}MoverPreguntaAnterior"
    const val SINCRONIZAR = "${PREFIX}Sincronizar"
    const val TERMINATE_FORM = "${PREFIX}TerminarFormulario"
    const val DELETE_FORM = "${PREFIX}BorrarFormulario"
    const val CANCEL_FORM = "${PREFIX}CancelarFormulario"


    //AGENDA
    const val ACTUALIZAR_AGENDA = "${PREFIX}ActualizarAgenda"
    const val OBTENER_AGENDA = "${PREFIX}ObtenerAgenda"
    const val OBTENER_AGENDA_EDITAR = "${PREFIX}ObtenerAgendaParaEditar"

    //RUTA DIA
    const val REFRESCAR_RUTA_DIA = "${PREFIX}RefrescarRutaDia"
    const val INICIAR_RUTA_DIA = "${PREFIX}IniciarRutaDia"
    const val CLOSE_ROUTE = "${PREFIX}CerrarRutaDia"
    const val CARGAR_ESTADO_RUTA_DIA = "${PREFIX}CargarEstadoRutaDia"

    /**
     * Operation keys for the form-operation service. Its own PREFIX shadows the outer one inside
     * this object, so MOVE_NEXT below becomes "FOS.MoverPreguntaSiguiente" while
     * MetricNames.MOVE_NEXT stays "Action.MoverPreguntaSiguiente".
     */
    object FormOperationService {
        const val PREFIX = "FOS."
        const val CALCULATE_PARSER_CONTEXT = "${PREFIX}CalcularParserContext"
        const val GET_CURRENT_ITEM = "${PREFIX}ObtenerFormItemActual"
        const val IS_FIRST_FORM_ITEM = "${PREFIX}EsPrimeraPregunta"
        const val IS_LAST_FORM_ITEM = "${PREFIX}EsUltimaPregunta"
        const val MOVE_NEXT = "${PREFIX}MoverPreguntaSiguiente"
        const val MOVE_PREV = "${PREFIX}MoverPreguntaAnterior"
        const val NAVIGATE_TO_FORM_ITEM = "${PREFIX}NAVIGATE_TO_FORM_ITEM"
        const val MOVE_REPEATERS_CHILD = "${PREFIX}MoverRepeticionDentroRepeater"

        /**
         * Counter keys are kept apart from the operation keys above by their own prefix.
         * GET_CURRENT_ITEM here is "FOS.counter.GET_CURRENT_ITEM", so it does not collide with the
         * "FOS.ObtenerFormItemActual" operation.
         */
        object Metrics {
            /**
             * Metrics declares no PREFIX of its own, so any "${PREFIX}" template written here
             * would resolve to FormOperationService.PREFIX ("FOS."), not to this value.
             */
            private const val METRIC_PREFIX = "FOS.counter."
            const val TERMINATE_FORM = "${METRIC_PREFIX}TERMINATE_FORM"
            const val STOP_CAPTURE = "${METRIC_PREFIX}STOP_CAPTURE"
            const val START_CAPTURE = "${METRIC_PREFIX}START_CAPTURE"
            const val GET_CURRENT_ITEM = "${METRIC_PREFIX}GET_CURRENT_ITEM"
            const val FIND_PREV_VISIBLE_ITEM = "${METRIC_PREFIX}FIND_PREV_VISIBLE_ITEM"
            const val FIND_NEXT_ITEM = "${METRIC_PREFIX}FIND_NEXT_ITEM"
            const val CALCULATE_CONTEXT_FOR_ITEM = "${METRIC_PREFIX}CALCULATE_CONTEXT_FOR_ITEM"
            const val GET_CURRENT_FORM_ITEM_IN_FORM =
                "${METRIC_PREFIX}GET_CURRENT_FORM_ITEM_IN_FORM"
            const val GET_FORM_FINAL_FORM_ITEM = "${METRIC_PREFIX}GET_FORM_FINAL_FORM_ITEM"
            const val NAVIGATE_TO_FIRST_VISIBLE_ITEM_FROM_REPEATER =
                "${METRIC_PREFIX}NAVIGATE_TO_FIRST_VISIBLE_ITEM_FROM_REPEATER"
            const val GET_INTERNAL_FORM = "${METRIC_PREFIX}GET_INTERNAL_FORM"
            const val REMOVE_CURRENT_ITEM_FROM_PENDING =
                "${METRIC_PREFIX}REMOVE_CURRENT_ITEM_FROM_PENDING"
            const val IS_CURRENT_FORM_ITEM_PENDING =
                "${METRIC_PREFIX}IS_CURRENT_FORM_ITEM_PENDING"
            const val IS_FIRST_FORM_ITEM = "${METRIC_PREFIX}IS_FIRST_FORM_ITEM"
            const val IS_LAST_FORM_ITEM = "${METRIC_PREFIX}IS_LAST_FORM_ITEM"
            const val MOVE_NEXT_FORM_ITEM = "${METRIC_PREFIX}MOVE_NEXT_FORM_ITEM"
            const val MOVE_PREV_FORM_ITEM = "${METRIC_PREFIX}MOVE_PREV_FORM_ITEM"
            const val NAVIGATE_TO_FORM_ITEM = "${METRIC_PREFIX}NAVIGATE_TO_FORM_ITEM"
            const val SAVE_FORM_MODEL = "${METRIC_PREFIX}SAVE_FORM_MODEL"
            const val SET_CURRENT_FORM_ITEM = "${METRIC_PREFIX}SET_CURRENT_FORM_ITEM"
            const val SET_NEW_VALUE_TO_CURRENT_FORM_ITEM =
                "${METRIC_PREFIX}SET_NEW_VALUE_TO_CURRENT_FORM_ITEM"
            const val GET_VISIBLE_PENDING_ITEMS = "${METRIC_PREFIX}GET_VISIBLE_PENDING_ITEMS"

            const val MARK_CURRENT_ITEM_AS_PENDING =
                "${METRIC_PREFIX}MARK_CURRENT_ITEM_AS_PENDING"
            /**
             * The text differs from the constant name: the key is
             * "FOS.counter.FORWARD_ITERATION_COUNT", so anything that reads this counter by its
             * text must use that form.
             */
            const val FORWARD_ITERATION = "${METRIC_PREFIX}FORWARD_ITERATION_COUNT"
            const val FORWARD_ITERATION_INTERNAL = "${METRIC_PREFIX}FORWARD_ITERATION_INTERNAL"
            const val IS_FIRST_FORM_ITEM_INTERNAL = "${METRIC_PREFIX}IS_FIRST_FORM_ITEM_INTERNAL"
            const val IS_LAST_FORM_ITEM_INTERNAL = "${METRIC_PREFIX}IS_LAST_FORM_ITEM_INTERNAL"
            const val FIND_NEXT_ITEM_IN_GROUP = "${METRIC_PREFIX}FIND_NEXT_ITEM_IN_GROUP"
            const val FIND_LAST_CHILD = "${METRIC_PREFIX}FIND_LAST_CHILD"
            const val CONTINUE_NEXT_FROM_PARENT = "${METRIC_PREFIX}CONTINUE_NEXT_FROM_PARENT"
            const val FIND_PREV_VISIBLE_IN_GROUP = "${METRIC_PREFIX}FIND_PREV_VISIBLE_IN_GROUP"
            const val CONTINUE_PREV_FROM_PARENT = "${METRIC_PREFIX}CONTINUE_PREV_FROM_PARENT"
        }
    }

    // Evaluator de Javascript
    object JavascriptEvaluator {
        /**
         * This works like FormOperationService: templates in this object resolve PREFIX to
         * "JavascriptEvaluator." rather than "Action.".
         */
        const val PREFIX = "JavascriptEvaluator."
        const val EVALUATE_EXPRESSIONS_WITH_JAVASCRIPT =
            "${PREFIX}EvaluarExpresionesPreguntaEnJavascript"

        object Metrics {
            /**
             * This value is written as a full literal rather than built from PREFIX, so
             * "JavascriptEvaluator.EVALUATE_FORM_ITEM" would not follow a change to PREFIX.
             */
            const val EVALUATE_FORM_ITEM = "JavascriptEvaluator.EVALUATE_FORM_ITEM"
        }
    }


}
