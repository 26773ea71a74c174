package com.ixlatix.sincap.services.security

import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom

object TwoStepsAccess {

    // Función para generar el valor digest
    fun transformNumber(input: Int): String {
        // Convertir el entero en un arreglo de bytes UTF-8
        val input = input.toString()
        val byteArray = input.toByteArray(Charsets.UTF_8)

        // Crear un objeto MessageDigest MD5
        val md = MessageDigest.getInstance("MD5")

        // Calcular el valor hash
        val digestBytes = md.digest(byteArray)

        // Convertir el valor hash en una cadena hexadecimal
        val hashText = BigInteger(1, digestBytes).toString(16)

        // Obtener los primeros 4 dígitos
        return hashText.substring(0, 4)
    }

    // Función que obtiene un número aleatorio de 4 dígitos
    fun generateRequest(): Int {
        val random = SecureRandom()
        return random.nextInt(9000) + 1000
    }
}
