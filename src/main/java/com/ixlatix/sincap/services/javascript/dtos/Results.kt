/*
 * Describes the limits and default values of a form field as a Results object, and builds one
 * either from fixed constants or from loosely typed input. getResultsDefaultValues fills every
 * property from the companion constants. createInstanceNoJavascriptEvaluation sends each raw
 * argument through getBoolean, getInteger or getBigDecimal, or through an elvis fallback. These
 * keep values of the expected type, convert strings and otherwise fall back to the matching
 * constant, logging a warning on every fallback or conversion. The companion constants are the
 * single source of defaults for both builders.
 */
package com.ixlatix.sincap.services.javascript.dtos

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.utils.BigDecimalUtils
import java.math.BigDecimal

/**
 * Every property except isVisible is nullable and defaults to null, so a directly built instance
 * carries only what the caller passes. Both companion builders set every property, though
 * selectParent and expressionDefaultValue still end up null when their defaults are used.
 */
data class Results(
    val isVisible: Boolean,
    //number
    val numberMinValue: BigDecimal? = null,
    val numberMaxValue: BigDecimal? = null,
    val numberDefaultValue: BigDecimal? = null,
    //boolean
    val boolDefaultValue: Boolean? = null,
    //expression
    val expressionDefaultValue: Any? = null,//no tipar, puede ser un string o un booleano
    //precios espacios
    val preciosEspaciosPuertas: Int? = null,
    val preciosEspaciosNiveles: Int? = null,
    val preciosEspaciosFrentes: Int? = null,
    val preciosEspaciosPlanograma: Boolean? = null,
    //repeat
    val repeatMinQuantity: Int? = null,
    val repeatMaxQuantity: Int? = null,
    //select
    val selectParent: String? = null,
    //string
    val stringMinLength: Int? = null,
    val stringMaxLength: Int? = null,
    val stringDefaultValue: String? = null,
    //images
    val imageMaxSize: Int? = null,
) {
    /**
     * These constants serve both as the values of getResultsDefaultValues and as the fallbacks
     * passed to the converters below, so changing one changes both paths.
     */
    companion object {
        const val defaulVisible = false
        /**
         * The range bounds are symmetric, -999999 to 999999, and are used whenever numberMinValue
         * or numberMaxValue cannot be read from the input.
         */
        val defaultNumberMinValue = BigDecimalUtils.create(-999999)
        val defaultNumberMaxValue = BigDecimalUtils.create(999999)
        val defaultNumberDefaultValue = BigDecimalUtils.create(0)
        const val defaultBoolDefaultValue = false
        /**
         * Declared as String? so it can feed the Any? expression property; it is null, so a
         * missing expression stays null.
         */
        val defaultExpressionDefaultValue: String? = null

        const val defaultPreciosEspaciosPuertas = 100
        const val defaultPreciosEspaciosNiveles = 15
        const val defaultPreciosEspaciosFrentes = 10
        const val defaultPreciosEspaciosPlanograma = true

        const val defaultRepeatMinQuantity = 0
        const val defaultRepeatMaxQuantity = 50

        val defaultSelectParent: String? = null

        const val defaultStringMinLength = 0
        const val defaultStringMaxLength = 500

        const val defaultStringDefaultValue = ""

        const val defaultImageMaxSize = 5



        /**
         * Each call builds a new Results, but the three BigDecimal defaults are the same shared
         * objects every time.
         */
        fun getResultsDefaultValues(): Results {
            return Results(
                isVisible = defaulVisible,
                numberMinValue = defaultNumberMinValue,
                numberMaxValue = defaultNumberMaxValue,
                numberDefaultValue = defaultNumberDefaultValue,
                boolDefaultValue = defaultBoolDefaultValue,
                expressionDefaultValue = defaultExpressionDefaultValue,
                preciosEspaciosPuertas = defaultPreciosEspaciosPuertas,
                preciosEspaciosNiveles = defaultPreciosEspaciosNiveles,
                preciosEspaciosFrentes = defaultPreciosEspaciosFrentes,
                preciosEspaciosPlanograma = defaultPreciosEspaciosPlanograma,
                repeatMinQuantity = defaultRepeatMinQuantity,
                repeatMaxQuantity = defaultRepeatMaxQuantity,
                selectParent = defaultSelectParent,
                stringMinLength = defaultStringMinLength,
                stringMaxLength = defaultStringMaxLength,
                stringDefaultValue = defaultStringDefaultValue,
                imageMaxSize = defaultImageMaxSize
            )
        }


        /**
         * Parameters are typed Any? so callers can hand over strings, numbers or booleans as
         * received; each one is resolved on its own, and nothing checks that a min is not greater
         * than its max.
         */
        fun createInstanceNoJavascriptEvaluation(
            isVisible: Any,
            logSource: ILogSource,
            //number - opcionales con defaults potenciales
            numberMinValue: Any? = null,
            numberMaxValue: Any? = null,
            numberDefaultValue: Any? = null,
            //boolean - opcionales con defaults potenciales
            boolDefaultValue: Any? = null,
            //expression - se mantienen como estaban
            expressionDefaultValue: Any? = null,
            //precios espacios - opcionales con defaults potenciales
            preciosEspaciosPuertas: Any? = null,
            preciosEspaciosNiveles: Any? = null,
            preciosEspaciosFrentes: Any? = null,
            preciosEspaciosPlanograma: Any? = null,
            //repeat - opcionales con defaults potenciales
            repeatMinQuantity: Any? = null,
            repeatMaxQuantity: Any? = null,
            //select
            selectParent: String? = null,
            //string
            stringMinLength: Any? = null,
            stringMaxLength: Any? = null,
            stringDefaultValue: String? = null,
            //images
            imageMaxSize: Any? = null,
        ): Results {
            // The three boolean conversions below log to logSource itself, while the other
            // conversions and the elvis fallbacks log to this child source.
            val source = logSource.createLogSource("Results")


            // Kotlin evaluates named arguments in the order written here, not in declaration
            // order, so warnings appear starting with isVisible, then the string fields, numbers
            // and so on.
            return Results(
                isVisible = getBoolean(isVisible, defaulVisible, logSource),
                //String - validación básica de tipo
                stringDefaultValue = stringDefaultValue ?: defaultStringDefaultValue.also {
                    // The also block is attached to the default constant, so it runs only when the
                    // elvis right side is taken; a null input yields an empty string and a warning
                    // showing ''.
                    source.warning("stringDefaultValue es null, usando valor por defecto: '${it}'")
                },
                stringMinLength = getInteger(stringMinLength, defaultStringMinLength, source),
                stringMaxLength = getInteger(stringMaxLength, defaultStringMaxLength, source),
                //number - validación básica con defaults potenciales
                numberDefaultValue = getBigDecimal(numberDefaultValue, defaultNumberDefaultValue, source),
                numberMaxValue = getBigDecimal(numberMaxValue, defaultNumberMaxValue, source),
                numberMinValue = getBigDecimal(numberMinValue, defaultNumberMinValue, source),
                //boolean - validación básica con defaults potenciales
                boolDefaultValue = getBoolean(boolDefaultValue, defaultBoolDefaultValue, logSource),
                //expression - se devuelve tal como viene (puede ser string o booleano)
                expressionDefaultValue = expressionDefaultValue ?: defaultExpressionDefaultValue.also {
                    // Same elvis pattern, but the default is null, so the result is still null and
                    // the message prints null.
                    source.warning("expressionDefaultValue es null, usando valor por defecto: $it")
                },
                //select
                selectParent = selectParent ?: defaultSelectParent.also {
                    source.warning("selectParent es null, usando valor por defecto: $it")
                },
                //repeat
                repeatMaxQuantity = getInteger(repeatMaxQuantity, defaultRepeatMaxQuantity, source),
                repeatMinQuantity = getInteger(repeatMinQuantity, defaultRepeatMinQuantity, source),
                //precios espacios
                preciosEspaciosFrentes = getInteger(preciosEspaciosFrentes, defaultPreciosEspaciosFrentes, source),
                preciosEspaciosNiveles = getInteger(preciosEspaciosNiveles, defaultPreciosEspaciosNiveles, source),
                preciosEspaciosPuertas = getInteger(preciosEspaciosPuertas, defaultPreciosEspaciosPuertas, source),
                preciosEspaciosPlanograma = getBoolean(preciosEspaciosPlanograma, defaultPreciosEspaciosPlanograma, logSource),
                imageMaxSize = getInteger(imageMaxSize, defaultImageMaxSize, source),
            )

        }


        /**
         * Strings become true only if they equal "true" after trimming, ignoring case: " TRUE "
         * gives true, while "1" or "yes" give false rather than the default. Non-boolean types
         * such as the Int 1 fall to the default.
         */
        private fun getBoolean(value: Any?, defaultValue: Boolean, logSource: ILogSource): Boolean {
            return when (value) {
                is String -> {
                    logSource.warning("Se esperaba un valor boolean pero se recibió string, si es igual a \"true\" se considerará verdadero, valor ${value}  " )
                    value.trim().equals("true", ignoreCase = true)
                }

                is Boolean -> value
                // A missing value is not an error; it returns the default, which for isVisible is
                // false.
                null -> {
                    logSource.warning( "Se esperaba un valor boolean pero se recibió null, usando valor por defecto: $defaultValue")
                    defaultValue
                }
                else -> {
                    logSource.warning("Se esperaba un valor boolean pero se recibió tipo ${value::class.simpleName}, usando valor por defecto: $defaultValue")
                    defaultValue
                }
            }
        }

        /**
         * Only Int and String are accepted. " 12 " parses to 12, while "12.5" or "3000000000" make
         * toInt throw and fall back to the default. A Long 5 or a Double 5.0 goes to the else
         * branch and also gets the default.
         */
        private fun getInteger(value: Any?, defaultValue: Int, logSource: ILogSource): Int {
            return when (value) {
                is String -> {
                    logSource.warning("Se esperaba un valor entero pero se recibió string, intentando convertir: '$value'")
                    try {
                        value.trim().toInt()
                    } catch (e: Throwable) {
                        logSource.warning("No se pudo convertir el string '$value' a entero, usando valor por defecto: $defaultValue")
                        defaultValue
                    }
                }

                is Int -> value
                null -> {
                    logSource.warning("Se esperaba un valor entero pero se recibió null, usando valor por defecto: $defaultValue")
                    defaultValue
                }

                else -> {
                    logSource.warning("Se esperaba un valor entero pero se recibió tipo ${value::class.simpleName}, usando valor por defecto: $defaultValue")
                    defaultValue
                }
            }
        }


        /**
         * Only BigDecimal and String are accepted; an Int or Double such as 5 falls to the else
         * branch and returns the default, not 5.
         */
        private fun getBigDecimal(value: Any?, defaultValue: BigDecimal, logSource: ILogSource): BigDecimal {
            return when (value) {
                is String -> {
                    logSource.warning("Se esperaba un valor decimal pero se recibió string, intentando convertir: '$value'")
                    try {
                        // Parsed strings are forced to scale 2, so "10" becomes 10.00, while a
                        // BigDecimal passed in directly keeps its own scale.
                        BigDecimal(value.trim()).setScale(2, BigDecimalUtils.preferredRoundingMode)
                    }
                    catch (e: Throwable) {
                        logSource.warning("No se pudo convertir el string '$value' a decimal, usando valor por defecto: $defaultValue")
                        defaultValue
                    }
                }

                is BigDecimal -> value
                null -> {
                    logSource.warning("Se esperaba un valor decimal pero se recibió null, usando valor por defecto: $defaultValue")
                    defaultValue
                }
                else -> {
                    logSource.warning("Se esperaba un valor decimal pero se recibió tipo ${value::class.simpleName}, usando valor por defecto: $defaultValue")
                    defaultValue
                }
            }
        }
    }
}
