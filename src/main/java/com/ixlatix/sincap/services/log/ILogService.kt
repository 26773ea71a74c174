package com.ixlatix.sincap.services.log

/**
 * Interfaz para resolver el ciclo de ejecución de la aplicación con el
 * fin de suplantar el uso de instrucciones:
 * println()
 * Logcat()
 * para los diferentes niveles de ejecución
 *    - Debug
 *    - Información
 *    - Verbose
 *    - Advertencia
 *    - Error con punto de pila incluido
 * */
interface ILogService {

    /**
     *  Logea la información.
     */
    fun debug(
        message: String,
        logSource: String = "NA",
        correlationId: String = "NA"
    )

    /**
     *  Logea el error.
     */
    fun error(
        message: String,
        exception: Throwable? = null,
        logSource: String = "NA",
        correlationId: String = "NA"
    )

    /**
     *  Logea la información.
     */
    fun information(
        message: String,
        logSource: String = "NA",
        correlationId: String = "NA"
    )

    /**
     * Suscribe un observador del log
     */
    fun subscribe(observer: ILogObserver)

    /**
     * Remueve un observador del log
     */
    fun unsubscribe(observer: ILogObserver)

    /**
     *  Logea la información.
     */
    fun verbose(
        message: String,
        logSource: String = "NA",
        correlationId: String = "NA"
    )

    /**
     *  Logea la información.
     */
    fun warning(
        message: String,
        logSource: String = "NA",
        correlationId: String = "NA"
    )

    /**
     * This empty companion object lets extension functions be declared on ILogService itself and
     * called without an instance.
     */
    companion object
}
