/*
 * Enumerates the question kinds a form schema can contain, each tied to a fixed integer code. Each
 * kind also has a Spanish description and a JSON type string.
 */
package com.ixlatix.sincap.forms.models.schema

/**
 * The codes are not consecutive because 4 is skipped, so value cannot stand in for ordinal or
 * serve as an array index.
 */
enum class SchemaTypes(val value: Int) {
    String (0),
    Number (1),
    Group (2),
    Repeat (3),
    Gps (5),
    Image (6),
    Select (7),
    PreciosEspacios (8),
    Expression (9),
    Canvas (10),
    Inventarios (11),
    Date (12),
    Bool (13),
    Time (14),
    Barcode (15);

    /**
     * The qualified kotlin.String is needed because the String entry shadows the type name inside
     * this enum.
     */
    fun getDescripcion(): kotlin.String {
        when(this){
            String -> return "Pregunta de Texto"
            Number -> return "Pregunta Numerica"
            Group -> return "Pregunta tipo Agrupador de preguntas"
            Repeat -> return "Pregunta tipo Repetidor"
            Gps -> return "Pregunta tipo Gps"
            Image -> return "Pregunta tipo Image"
            Select -> return "Pregunta tipo Select"
            PreciosEspacios -> return "Pregunta tipo PreciosEspacios"
            Expression -> return "Pregunta tipo Expression"
            Canvas -> return "Pregunta tipo Canvas"
            Inventarios -> return "Pregunta tipo Inventarios"
            Date -> return "Pregunta tipo Date"
            Bool -> return "Pregunta tipo Bool"
            Time -> return "Pregunta tipo Time"
            Barcode -> return "Pregunta tipo Barcode"
            else -> return "Desconocida con Id ${this.value}"
        }
    }


    companion object{
        /**
         * Lower-cases the entry name, so Gps becomes gps; only PreciosEspacios keeps its inner
         * capital, as preciosEspacios.
         */
        fun getJsonValueForType(schemaType: SchemaTypes): kotlin.String {
            return when (schemaType) {
                PreciosEspacios -> "preciosEspacios"
                else -> schemaType.name.lowercase()
            }
        }
    }
}
