// Replacement for the app's backend, for tests and local runs: the endpoints of the app's
// ISinCapService and the state they keep while the server runs (issued tokens, agenda, uploaded
// files, visits, GPS groups, the route's state). Keys are those of the app's JSON adapters.
package com.ixlatix.sincap.stubs.backend

import com.sun.net.httpserver.Headers
import java.io.File
import java.security.MessageDigest
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID

class BackendState(
    private val data: BackendData,
    val version: String,
    private val downloadPath: String,
    private val apk: File?,
) {
    /** token -> userName; one per successful login. */
    val tokens: MutableMap<String, String> = mutableMapOf()
    /** day -> ids of the stores scheduled by api/Agenda/Agendar. */
    val agenda: MutableMap<LocalDate, List<Int>> = mutableMapOf()
    /** image key -> bytes received by api/UploadFile. */
    val uploads: MutableMap<String, ByteArray> = mutableMapOf()
    /** visit id -> (idRecepcion, request body). */
    val visitas: MutableMap<String, Pair<String, Map<String, Any?>>> = mutableMapOf()
    /** GPS group id -> (idRecepcion, request body). */
    val gpsGroups: MutableMap<String, Pair<String, Map<String, Any?>>> = mutableMapOf()
    var rutaIniciada = false
        private set
    /** idRecepcion of api/Ruta/CerrarRuta, null while the route is open. */
    var cierreRuta: String? = null
        private set

    private val idRutaDia = (data.rutaDia["idRutaDia"] as Number).toInt()
    /** The stores api/Ruta/RutaDia serves; a test may replace them (a route the app must refuse). */
    @Suppress("UNCHECKED_CAST")
    var tiendas = (data.rutaDia["direccionEntregas"] as List<Map<String, Any?>>)
    /** The form schemes api/Ruta/RutaDia serves; a test may replace them. */
    @Suppress("UNCHECKED_CAST")
    var esquemas = (data.rutaDia["esquemas"] as List<Map<String, Any?>>)
    @Suppress("UNCHECKED_CAST")
    private val nombresAgenda: Map<Int, String> = data.grupos
        .flatMap { it["direccionesEntrega"] as List<Map<String, Any?>> }
        .associate { (it["id"] as Number).toInt() to it["nombre"] as String }

    @Synchronized
    fun route(method: String, path: String, headers: Headers, body: ByteArray, parse: (String) -> Any?): Reply {
        val parts = path.split('/')
        fun json(): Map<String, Any?> = asMap(runCatching { BackendData.integral(parse(String(body))) }
            .getOrElse { throw badRequest("El cuerpo no es JSON válido: ${it.message}") }, "cuerpo")
        val open = setOf("api/Login", "api/Dummy", "api/DataEcho", "api/ResponseCodeEcho")
        if (path !in open && parts.firstOrNull() == "api") checkToken(headers.getFirst("Authorization"))
        return when {
            method == "GET" && path == "api/Dummy" -> ok(mapOf("text" to "SinCap backend stub $version"))
            method == "POST" && path == "api/DataEcho" -> ok(dataEcho(json()))
            method == "POST" && path == "api/ResponseCodeEcho" -> responseCodeEcho(json())
            method == "POST" && path == "api/Login" -> ok(login(json()))
            method == "GET" && path == "api/CheckVersion" ->
                ok(mapOf("currentVersion" to version, "downloadPath" to downloadPath))
            method == "GET" && path == "download/sincap.apk" ->
                apk?.let { Reply(200, null, it.readBytes()) }
                    ?: throw ApiError(404, ErrorCodes.NOT_FOUND, "No hay paquete de instalación en este servidor")
            method == "GET" && path == "api/Ruta/DiaEstatus" -> ok(diaEstatus())
            method == "GET" && path == "api/Ruta/RutaDia" -> ok(rutaDia())
            method == "POST" && path == "api/DataSource/Select" -> ok(dataSource("select", json()))
            method == "POST" && path == "api/DataSource/Inventario" -> ok(dataSource("inventario", json()))
            method == "POST" && path == "api/DataSource/PreciosyEspacios" -> ok(dataSource("preciosEspacios", json()))
            method == "GET" && path == "api/Agenda/GruposDireccionesEntrega" -> ok(mapOf("grupos" to data.grupos))
            method == "GET" && parts.size == 4 && path.startsWith("api/Agenda/DireccionesEntregaAgendadas/") ->
                ok(agendadas(parseDay(parts[3], "fecha")))
            method == "POST" && path == "api/Agenda/Agendar" -> ok(agendar(json()))
            method == "POST" && parts.size == 4 && path.startsWith("api/UploadFile/") ->
                ok(upload(parts[2], parts[3], headers.getFirst("Content-Type"), body))
            method == "POST" && path == "api/Sincronizacion/Visita" -> ok(visita(json()))
            method == "POST" && path == "api/Sincronizacion/Gps" -> ok(gps(json()))
            method == "POST" && parts.size == 4 && path.startsWith("api/Ruta/CerrarRuta/") -> ok(cerrarRuta(parts[3]))
            else -> throw ApiError(404, ErrorCodes.NOT_FOUND, "No existe $method /$path")
        }
    }

    private fun checkToken(authorization: String?) {
        // The app sends LoginResponseDto.tokenForHeader: "<tokenType> <token>".
        val token = authorization?.removePrefix("Bearer ")
        if (authorization == null || !authorization.startsWith("Bearer ") || token !in tokens)
            throw ApiError(401, ErrorCodes.UNAUTHORIZED,
                "Token inválido o ausente: se espera el encabezado Authorization 'Bearer <token>' de api/Login")
    }

    private fun login(request: Map<String, Any?>): Map<String, Any?> {
        val userName = str(request, "userName")
        val password = str(request, "password")
        str(request, "deviceId")
        if (data.users[userName] != password)
            throw ApiError(401, ErrorCodes.LOGIN_REFUSED, "Usuario o contraseña incorrectos")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = userName
        return mapOf("token" to token, "expiresInSeconds" to 28_800L, "tokenType" to "Bearer")
    }

    private fun dataEcho(request: Map<String, Any?>): Map<String, Any?> {
        int(request, "intValue"); decimal(request, "decimalValue"); str(request, "dateTimeValue")
        bool(request, "booleanValue"); str(request, "stringValue")
        (request["listValue"] as? List<*>)?.forEach { dataEcho(asMap(it, "listValue")) }
        return request
    }

    private fun responseCodeEcho(request: Map<String, Any?>): Reply {
        val status = int(request, "statusCode")
        val errorCode = int(request, "errorCode")
        val errorMessage = str(request, "errorMessage")
        if (status !in 200..599) throw badRequest("statusCode fuera de rango: $status")
        if (status in 200..299) return Reply(status, mapOf("message" to errorMessage))
        throw ApiError(status, errorCode, errorMessage)
    }

    private fun diaEstatus(): Map<String, Any?> {
        val cerrada = cierreRuta != null
        return mapOf(
            "estaDisponible" to !cerrada,
            "estaIniciada" to (rutaIniciada && !cerrada),
            "dia" to LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE),
            "mensaje" to when {
                cerrada -> "La ruta $idRutaDia del día ya fue cerrada"
                rutaIniciada -> "La ruta $idRutaDia del día está iniciada"
                else -> "La ruta $idRutaDia del día está disponible"
            },
        )
    }

    private fun rutaDia(): Map<String, Any?> {
        checkOpen()
        rutaIniciada = true
        val visitadas = visitas.values.map { (it.second["idDireccionEntrega"] as Number).toInt() }.toSet()
        return data.rutaDia + ("esquemas" to esquemas) + ("direccionEntregas" to tiendas.map { tienda ->
            if ((tienda["Id"] as Number).toInt() in visitadas) tienda + ("Visitado" to true) else tienda
        })
    }

    private fun dataSource(kind: String, scheme: Map<String, Any?>): Any? {
        str(scheme, "Hash"); bool(scheme, "DataSourceEmbebido")
        val idComando = str(scheme, "IdComando")
        return data.dataSources[kind]?.get(idComando)
            ?: throw ApiError(404, ErrorCodes.NOT_FOUND, "No existe la fuente de datos $kind con IdComando $idComando")
    }

    private fun agendadas(dia: LocalDate): Map<String, Any?> = mapOf(
        "dia" to dia.format(DateTimeFormatter.ISO_LOCAL_DATE),
        "direccionesEntrega" to (agenda[dia] ?: emptyList()).map { mapOf("id" to it, "nombre" to nombresAgenda[it]) },
    )

    private fun agendar(request: Map<String, Any?>): Map<String, Any?> {
        val dia = parseDay(str(request, "dia"), "dia")
        val ids = list(request, "idDireccionesEntrega").map {
            (it as? Number)?.toInt() ?: throw badRequest("idDireccionesEntrega debe tener solo enteros")
        }.distinct()
        ids.firstOrNull { it !in nombresAgenda }?.let {
            throw ApiError(404, ErrorCodes.NOT_FOUND, "La dirección de entrega $it no está en ningún grupo de la agenda")
        }
        agenda[dia] = ids
        return mapOf("message" to "Agenda del $dia guardada con ${ids.size} direcciones de entrega")
    }

    private fun upload(fileName: String, hash: String, contentType: String?, body: ByteArray): Map<String, Any?> {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')
        if (contentType?.startsWith("multipart/") != true || boundary.isNullOrEmpty())
            throw badRequest("Se espera un cuerpo multipart con la parte 'image'")
        val image = multipartParts(body, boundary)["image"]
            ?: throw badRequest("Falta la parte 'image' del cuerpo multipart")
        val md5 = MessageDigest.getInstance("MD5").digest(image.second).joinToString("") { "%02x".format(it) }
        if (!md5.equals(hash, ignoreCase = true))
            throw ApiError(400, ErrorCodes.MD5_MISMATCH,
                "El MD5 recibido ($hash) no coincide con el de los ${image.second.size} bytes recibidos ($md5)")
        uploads[fileName] = image.second
        return mapOf("fileName" to fileName, "hash" to md5, "length" to image.second.size,
            "logicalFileName" to (image.first ?: fileName), "receptionId" to UUID.randomUUID().toString())
    }

    private fun visita(request: Map<String, Any?>): Map<String, Any?> {
        val id = str(request, "id")
        if (int(request, "idRutaDia") != idRutaDia) throw ApiError(404, ErrorCodes.NOT_FOUND,
            "La visita $id es de la ruta ${request["idRutaDia"]}, no de la ruta $idRutaDia")
        val tienda = int(request, "idDireccionEntrega")
        if (tiendas.none { (it["Id"] as Number).toInt() == tienda })
            throw ApiError(404, ErrorCodes.NOT_FOUND, "La dirección de entrega $tienda no está en la ruta $idRutaDia")
        listOf("fechaInicio", "fechaFin", "fechaInicioUtc", "fechaFinUtc").forEach { str(request, it) }
        list(request, "modelos").forEach { modelo ->
            asMap(modelo, "modelos").let { m -> listOf("id", "idJForm", "modelo", "modeloContext").forEach { str(m, it) } }
        }
        ubicacion(asMap(request["ubicacionTermino"], "ubicacionTermino"))
        int(request, "totalModelos")
        return mapOf("idRecepcion" to received(visitas, id, request))
    }

    private fun gps(request: Map<String, Any?>): Map<String, Any?> {
        val id = str(request, "id")
        list(request, "coordenadas").forEach { item ->
            val coordenada = asMap(item, "coordenadas")
            str(coordenada, "fecha"); str(coordenada, "fechaUtc")
            ubicacion(asMap(coordenada["ubicacion"], "ubicacion"))
        }
        return mapOf("idRecepcion" to received(gpsGroups, id, request))
    }

    /** A re-sent id (the app reuses it as X-LH-Request-ID) gets the idRecepcion it got first. */
    private fun received(store: MutableMap<String, Pair<String, Map<String, Any?>>>, id: String, request: Map<String, Any?>) =
        store.getOrPut(id) { UUID.randomUUID().toString() to request }.first

    private fun cerrarRuta(idRuta: String): Map<String, Any?> {
        if (idRuta.toIntOrNull() != idRutaDia)
            throw ApiError(404, ErrorCodes.NOT_FOUND, "No existe la ruta $idRuta; la ruta del día es $idRutaDia")
        return mapOf("idRecepcion" to (cierreRuta ?: UUID.randomUUID().toString().also { cierreRuta = it }))
    }

    private fun checkOpen() {
        if (cierreRuta != null) throw ApiError(409, ErrorCodes.ROUTE_CLOSED, "La ruta $idRutaDia del día ya fue cerrada")
    }

    private fun ubicacion(ubicacion: Map<String, Any?>) =
        listOf("latitude", "longitude", "accuracy", "speed").forEach { decimal(ubicacion, it) }

    // ---------------------------------------------------------------- request checks

    private fun badRequest(message: String) = ApiError(400, ErrorCodes.BAD_REQUEST, message)

    @Suppress("UNCHECKED_CAST")
    private fun asMap(value: Any?, name: String) =
        value as? Map<String, Any?> ?: throw badRequest("'$name' debe ser un objeto JSON")

    private fun present(map: Map<String, Any?>, key: String) =
        map[key] ?: throw badRequest("Falta la propiedad '$key' o es null")

    private fun str(map: Map<String, Any?>, key: String) =
        present(map, key) as? String ?: throw badRequest("La propiedad '$key' debe ser texto")

    private fun int(map: Map<String, Any?>, key: String) =
        (present(map, key) as? Long)?.toInt() ?: throw badRequest("La propiedad '$key' debe ser un entero")

    private fun bool(map: Map<String, Any?>, key: String) =
        present(map, key) as? Boolean ?: throw badRequest("La propiedad '$key' debe ser booleana")

    private fun decimal(map: Map<String, Any?>, key: String): Any = present(map, key).also {
        if (it !is Number && (it as? String)?.toBigDecimalOrNull() == null)
            throw badRequest("La propiedad '$key' debe ser un número")
    }

    private fun list(map: Map<String, Any?>, key: String) =
        present(map, key) as? List<*> ?: throw badRequest("La propiedad '$key' debe ser una lista")

    private fun parseDay(text: String, name: String): LocalDate =
        listOf(DateTimeFormatter.BASIC_ISO_DATE, DateTimeFormatter.ISO_LOCAL_DATE).firstNotNullOfOrNull {
            runCatching { LocalDate.parse(text, it) }.getOrNull()
        } ?: throw badRequest("'$name' debe ser una fecha yyyyMMdd: $text")

    private fun ok(body: Any?) = Reply(200, body)

    companion object {
        /** Parts of a multipart/form-data body: name -> (file name, bytes). */
        fun multipartParts(body: ByteArray, boundary: String): Map<String, Pair<String?, ByteArray>> {
            val text = String(body, Charsets.ISO_8859_1) // one char per byte
            return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { part ->
                val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
                val head = part.substring(0, headerEnd)
                val name = Regex("""name="([^"]*)"""").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
                val fileName = Regex("""filename="([^"]*)"""").find(head)?.groupValues?.get(1)
                name to (fileName to part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
            }.toMap()
        }
    }
}
