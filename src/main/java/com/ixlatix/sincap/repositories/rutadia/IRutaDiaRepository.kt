/*
 * Declares a repository contract that exposes route-day state through two StateFlows and suspend
 * operations to load, query, check the status of and close it, each taking an ILogSource. It also
 * extends IStateControlledObject. The @Throws annotations only declare exceptions for Java
 * callers; Kotlin callers are not forced to catch them.
 */
package com.ixlatix.sincap.repositories.rutadia

import com.ixlatix.sincap.common.exceptions.IxlaTixException
import com.ixlatix.sincap.common.exceptions.RutaDiaNoIniciadaException
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.CerrarRutaResponse
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.ConfiguracionDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpTimeOutException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

import kotlinx.coroutines.flow.StateFlow

interface IRutaDiaRepository : IStateControlledObject {
  /**
   * The response flow is nullable, so collectors must handle a null value.
   */
  val rutaDiaRespuesta: StateFlow<RutaDiaResponse?>
  val rutaDiaIniciada: StateFlow<Boolean>
  /**
   * Not suspending, so implementations answer from already available data, and the result may be
   * null.
   */
  fun getConfiguration(): ConfiguracionDto?

  @Throws(
      HttpWithErrorCodeException::class,
      HttpException::class,
      HttpTimeOutException::class,
      IllegalStateException::class,
      IxlaTixException::class,
      Throwable::class
  )
  /**
   * Progress is reported as text through progressCallback, which may be called several times
   * before the load finishes.
   */
  suspend fun cargarRutaDia(logSource: ILogSource, progressCallback: (progress: String) -> Unit)

  /**
   * Declares only RutaDiaNoIniciadaException, unlike the operations that declare the HTTP
   * exceptions.
   */
  @Throws(RutaDiaNoIniciadaException::class)
  suspend fun getEsquemas(esquemasAsignados: List<String>, logSource: ILogSource): List<FormScheme>

  @Throws(RutaDiaNoIniciadaException::class)
  suspend fun getRutaDiaIdForOperation(operation: String, logSource: ILogSource): Int?

  @Throws(
      HttpWithErrorCodeException::class,
      HttpException::class,
      HttpTimeOutException::class,
      IllegalStateException::class,
      Throwable::class
  )
  /**
   * Because Throwable is listed, any exception may reach the caller, not just the named HTTP ones.
   */
  suspend fun cerrarRutaDia(logSource: ILogSource): CerrarRutaResponse

  /**
   * Declares no exceptions.
   */
  suspend fun isDayStarted(logSource: ILogSource): Boolean

  @Throws(
      HttpWithErrorCodeException::class,
      HttpException::class,
      HttpTimeOutException::class,
      Throwable::class
  )
  suspend fun getRutaDiaEstatus(logSource: ILogSource): RutaDiaEstatusResponse
}
