/*
 * Builds form scheme objects with every constructor argument filled in, so a caller sets only the
 * fields it cares about and gets fixed text, small numbers and freshly generated ids for the rest.
 * Each item factory turns a missing id into a random UUID string, derives a name from that id,
 * adds a type label, and passes all values straight to the matching scheme constructor.
 * createFormSchemeWithDataSources combines several item factories into a default property list and
 * pairs it with matching data source entries. No factory keeps state between calls, so calls can
 * happen in any order.
 */
package com.ixlatix.sincap.forms.utils

import com.ixlatix.sincap.forms.formsscheme.BarcodeScheme
import com.ixlatix.sincap.forms.formsscheme.BoolScheme
import com.ixlatix.sincap.forms.formsscheme.CanvasScheme
import com.ixlatix.sincap.forms.formsscheme.DateScheme
import com.ixlatix.sincap.forms.formsscheme.ExpressionScheme
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.formsscheme.GpsScheme
import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.ImageScheme
import com.ixlatix.sincap.forms.formsscheme.InventariosScheme
import com.ixlatix.sincap.forms.formsscheme.NumberScheme
import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.formsscheme.StringScheme
import com.ixlatix.sincap.forms.formsscheme.TimeScheme
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceParameterScheme
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.utils.BigDecimalUtils
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID

/**
 * Stateless singleton: every function returns a new object built only from its arguments and
 * defaults.
 */
object FormSchemeHelperDummy {
    /**
     * Assembles a complete FormScheme, replacing each null argument on its own, so passing only
     * properties still yields the default data sources, and the reverse. With no arguments it
     * gives version 1, the name "Some Name", four properties and three data sources.
     */
    fun createFormSchemeWithDataSources(
        id: String? = null,
        version: Int? = null,
        nombre: String? = null,
        properties: List<IFormItemScheme>? = null,
        dataSourceScheme: List<DataSourceScheme>? = null,
        marcaForPreciosEspacios: Int? = null
    ): FormScheme {
        // A fresh UUID on each call means two default forms never share an id; a caller that
        // compares ids across calls must pass one.
        val idFormScheme = id ?: UUID.randomUUID().toString()
        val versionFormScheme = version ?: 1
        val nombreFormScheme = nombre ?: "Some Name"
        // The default properties are a string field, a select field wired to a command, an
        // inventories field and a prices-and-spaces field. The select's command repeats the values
        // of the first default data source ("select", "SomeCommandId", one ParamName/ParamValue
        // parameter), so the default properties and default data sources line up.
        val propertiesFormScheme = properties ?: mutableListOf(
            createStringScheme(),
            createSelectScheme(
                useCommand = true,
                command = DataSourceScheme(
                    "select", false, "SomeCommandId",
                    mutableListOf<DataSourceParameterScheme>(
                        DataSourceParameterScheme(
                            "ParamName",
                            "ParamValue"
                        )
                    )
                )
            ),
            createInventariosScheme(),
            createPreciosEspaciosScheme(
                marca = marcaForPreciosEspacios ?: 1
            )
        )

        // The marca value, defaulting to 1, is embedded in the name: marcaForPreciosEspacios = 3
        // gives "PreciosEspacios3", and null gives "PreciosEspacios1". This is the same marca the
        // default prices-and-spaces property gets.
        val datasouceschemePreciosEspaciosName = "PreciosEspacios${marcaForPreciosEspacios ?: 1}"

        // Built on every call with a random id and a single "@IdMarca" parameter that holds the
        // same marca as text, e.g. "3". It reaches the result only when dataSourceScheme is null,
        // because a caller-supplied list replaces the whole default list.
        val dataSourceSchemePreciosEspacios = DataSourceScheme(
            datasouceschemePreciosEspaciosName, false, UUID.randomUUID().toString(),
            mutableListOf<DataSourceParameterScheme>(DataSourceParameterScheme("@IdMarca", "${marcaForPreciosEspacios ?: 1}"))
        )

        // The default list holds three entries in this order: the "select" command used by the
        // default select property, an "Inventarios" entry with a fixed id string, and the
        // marca-specific prices-and-spaces entry.
        val dataSourceSchemeScheme = dataSourceScheme?: mutableListOf(
            DataSourceScheme(
                "select", false, "SomeCommandId",
                mutableListOf<DataSourceParameterScheme>(
                    DataSourceParameterScheme(
                        "ParamName",
                        "ParamValue"
                    )
                )
            ),
            DataSourceScheme(
                "Inventarios", false, "064ea083-c7d4-46b7-b70e-2f759e69c816",
                mutableListOf<DataSourceParameterScheme>(
                    DataSourceParameterScheme(
                        "ParamName",
                        "ParamValue"
                    )
                )
            ),
            dataSourceSchemePreciosEspacios
        )



        // Arguments go in by position as id, name, version, properties, data sources.
        // toMutableList hands FormScheme a new list, so later changes to the caller's data source
        // list do not appear in this form's data sources.
        return FormScheme(
            idFormScheme,
            nombreFormScheme,
            versionFormScheme,
            propertiesFormScheme,
            dataSourceSchemeScheme.toMutableList()
        )
    }

    /**
     * Builds one data source with hash "SomeHash", id "SomeId" and one ParamName/ParamValue
     * parameter. It takes no arguments, so every call yields equal contents.
     */
    private fun createDataSourceScheme(
    ): DataSourceScheme {
        return DataSourceScheme(
            "SomeHash", false, "SomeId",
            mutableListOf(
                DataSourceParameterScheme("ParamName", "ParamValue")
            )
        )
    }

    /**
     * Creates a StringScheme whose length bounds default to 0 and 50, with no pattern. minLength
     * and maxLength are Any, so a caller can pass a number or another value next to its Expression
     * flag, and the helper passes them on without checking.
     */
    fun createStringScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Alguna descripcion",
        icono: String = "",
        minLengthExpression: Boolean = false,
        minLength: Any = 0,
        maxLengthExpression: Boolean = false,
        maxLength: Any = 50,
        pattern: String = "",
        usePattern: Boolean = false,
        defaultValueExpression: Boolean = false,
        defaultValue: String = ""
    ): StringScheme {
        val idStringScheme = id ?: UUID.randomUUID().toString()
        // The default name is the literal prefix followed by the resolved id, e.g. id "a1" gives
        // "Stringa1"; a generated id is random, so the derived name is random too.
        val nameStringScheme = name ?: "String${idStringScheme}"
        // The positional order must match the StringScheme constructor: the shared item fields
        // come first, then the pattern flag and text, then min length, max length and default
        // value, each value followed by its Expression flag.
        return StringScheme(
            idStringScheme,
            nameStringScheme,
            description,
            SchemaTypes.String.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            usePattern,
            pattern,
            minLength,
            minLengthExpression,
            maxLength,
            maxLengthExpression,
            defaultValue,
            defaultValueExpression
        )
    }

    /**
     * Creates a BoolScheme whose default value is true. defaultValue is Any, so the helper accepts
     * non-Boolean values and forwards them unchanged.
     */
    fun createBoolScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Bool Alguna descripcion",
        icono: String = "",
        defaultValue: Any = true,
        defaultValueExpression: Boolean = false
    ): BoolScheme {
        val idBoolScheme = id ?: UUID.randomUUID().toString()
        // Uses the same "String" name prefix as the string factory, so id "b2" gives the name
        // "Stringb2".
        val nameBoolScheme = name ?: "String${idBoolScheme}"
        return BoolScheme(
            idBoolScheme,
            nameBoolScheme,
            description,
            SchemaTypes.Bool.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            defaultValue,
            defaultValueExpression
        )
    }

    /**
     * Creates a TimeScheme with no fixed default, minimum or maximum. By default
     * defaultValueUseCurrentTime is true, while useCurrentTime and both bound checks are false.
     */
    fun createTimeScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Alguna descripcion",
        icono: String = "",
        defaultValue: LocalTime? = null,
        useCurrentTime: Boolean = false,
        defaultValueUseCurrentTime: Boolean = true,
        checkMin: Boolean = false,
        minValue: LocalTime? = null,
        minUseCurrentTime: Boolean = false,
        checkMax: Boolean = false,
        maxValue: LocalTime? = null,
        maxUseCurrentTime: Boolean = false
    ): TimeScheme {
        val idTimeScheme = id ?: UUID.randomUUID().toString()
        val nameTimeScheme = name ?: "String${idTimeScheme}"
        // The constructor receives useCurrentTime before defaultValue. Three groups follow, for
        // the default, the minimum check and the maximum check, each with its LocalTime and its
        // own current-time flag.
        return TimeScheme(
            idTimeScheme,
            nameTimeScheme,
            description,
            SchemaTypes.Date.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            useCurrentTime,
            defaultValue,
            defaultValueUseCurrentTime,
            checkMin,
            minValue,
            minUseCurrentTime,
            checkMax,
            maxValue,
            maxUseCurrentTime
        )
    }

    /**
     * Creates a DateScheme that mirrors the time factory with LocalDate values. Unlike the time
     * factory, defaultValueUseCurrentDate defaults to false, so nothing comes from the current
     * date unless the caller asks for it.
     */
    fun createDateScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Alguna descripcion",
        icono: String = "",
        useCurrentDate: Boolean = false,
        defaultValue: LocalDate? = null,
        defaultValueUseCurrentDate: Boolean = false,
        checkMin: Boolean = false,
        minValue: LocalDate? = null,
        minUseCurrentDate: Boolean = false,
        checkMax: Boolean = false,
        maxValue: LocalDate? = null,
        maxUseCurrentDate: Boolean = false
    ): DateScheme {
        val idDateScheme = id ?: UUID.randomUUID().toString()
        val nameDateScheme = name ?: "String${idDateScheme}"
        // Argument order: useCurrentDate, then the default date and its flag, then checkMin,
        // minValue, minUseCurrentDate, then the same three for the maximum.
        return DateScheme(
            idDateScheme,
            nameDateScheme,
            description,
            SchemaTypes.Date.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            useCurrentDate,
            defaultValue,
            defaultValueUseCurrentDate,
            checkMin,
            minValue,
            minUseCurrentDate,
            checkMax,
            maxValue,
            maxUseCurrentDate
        )
    }

    /**
     * Creates an ExpressionScheme whose one extra field is the expression text, defaulting to
     * if(1=1,10,20). The text is passed as a plain string and is not parsed here.
     */
    fun createExpressionScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Barcode Alguna descripcion",
        icono: String = "",
        value: String = "if(1=1,10,20)"
    ): ExpressionScheme {
        val idExpressionScheme = id ?: UUID.randomUUID().toString()
        val nameExpressionScheme = name ?: "String${idExpressionScheme}"
        return ExpressionScheme(
            idExpressionScheme,
            nameExpressionScheme,
            description,
            SchemaTypes.Barcode.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            value
        )
    }

    /**
     * properties is required and comes first; the list is passed on as given, and a caller can
     * nest the other factories' results in it.
     */
    fun createGroupScheme(
        properties: List<IFormItemScheme>,
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Barcode Alguna descripcion",
        icono: String = ""
    ): GroupScheme {
        val idGroupScheme = id ?: UUID.randomUUID().toString()
        val nameGroupScheme = name ?: "String${idGroupScheme}"
        // isGroup is always true here, because this function has no isGroup parameter.
        return GroupScheme(
            id = idGroupScheme,
            name = nameGroupScheme,
            description = description,
            typeLabel = SchemaTypes.Group.getDescripcion(),
            icono = icono,
            code = code,
            isVisible = isVisible,
            isVisibleExpression = isVisibleExpression,
            isGroup = true,
            properties = properties
        )
    }

    /**
     * Creates a RepeatScheme around the given child properties, with a quantity range of 1 to 5 by
     * default. Both bounds are Any, and each has an Expression flag; all are forwarded unchanged.
     */
    fun createRepeatScheme(
        properties: List<IFormItemScheme>,
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "repeat descripcion",
        icono: String = "",
        minQuantity: Any = 1,
        minQuantityExpression: Boolean = false,
        maxQuantity: Any = 5,
        maxQuantityExpression: Boolean = false
    ): RepeatScheme {
        val idGroupScheme = id ?: UUID.randomUUID().toString()
        val nameGroupScheme = name ?: "String${idGroupScheme}"
        // Unlike the group factory, isGroup here comes from the argument and defaults to false.
        return RepeatScheme(
            id = idGroupScheme,
            name = nameGroupScheme,
            description = description,
            typeLabel = SchemaTypes.Barcode.getDescripcion(),
            icono = icono,
            code = code,
            isVisible = isVisible,
            isVisibleExpression = isVisibleExpression,
            isGroup = isGroup,
            properties = properties,
            minQuantity = minQuantity,
            minQuantityExpression = minQuantityExpression,
            maxQuantity = maxQuantity,
            maxQuantityExpression = maxQuantityExpression
        )
    }

    /**
     * Creates a BarcodeScheme that carries only the fields every item shares: id, name,
     * description, type label, icon, code, visibility and grouping.
     */
    fun createBarcodeScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Barcode Alguna descripcion",
        icono: String = ""
    ): BarcodeScheme {
        val idGroupScheme = id ?: UUID.randomUUID().toString()
        val nameGroupScheme = name ?: "String${idGroupScheme}"
        return BarcodeScheme(
            id = idGroupScheme,
            name = nameGroupScheme,
            description = description,
            typeLabel = SchemaTypes.Barcode.getDescripcion(),
            icono = icono,
            code = code,
            isVisible = isVisible,
            isVisibleExpression = isVisibleExpression,
            isGroup = isGroup

        )
    }

    /**
     * Creates a CanvasScheme with a default size of width 300 and height 200. Both dimensions are
     * Any, each with its own Expression flag.
     */
    fun createCanvasScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Barcode Alguna descripcion",
        icono: String = "",
        height: Any = 200,
        heightExpression: Boolean = false,
        width: Any = 300,
        widthExpression: Boolean = false
    ): CanvasScheme {
        val idGroupScheme = id ?: UUID.randomUUID().toString()
        val nameGroupScheme = name ?: "String${idGroupScheme}"
        return CanvasScheme(
            id = idGroupScheme,
            name = nameGroupScheme,
            description = description,
            typeLabel = SchemaTypes.Barcode.getDescripcion(),
            icono = icono,
            code = code,
            isVisible = isVisible,
            isVisibleExpression = isVisibleExpression,
            isGroup = isGroup,
            height = height,
            heightExpression = heightExpression,
            width = width,
            widthExpression = widthExpression

        )
    }

    /**
     * Creates a SelectScheme. With the defaults it has no items (items is null), single selection,
     * no command, currentId "1" and no parent filter. To wire it to a data source, a caller sets
     * useCommand to true and passes the command, as createFormSchemeWithDataSources does.
     */
    fun createSelectScheme(
        items: MutableList<SelectItem>? = null,
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Barcode Alguna descripcion",
        icono: String = "",
        idWidgetParent: String? = null,
        allowMultiSelection: Boolean = false,
        useCommand: Boolean = false,
        command: DataSourceScheme? = null,
        currentId: String = "1",
        fiterByParent: Boolean = false,
        parent: String? = null,
        parentExpression: Boolean = false
    ): SelectScheme {
        val idGroupScheme = id ?: UUID.randomUUID().toString()
        val nameGroupScheme = name ?: "String${idGroupScheme}"
        // Arguments are passed by name, so their order here does not need to match the
        // constructor. parent stays null unless the caller gives one.
        return SelectScheme(
            id = idGroupScheme,
            name = nameGroupScheme,
            description = description,
            typeLabel = SchemaTypes.Barcode.getDescripcion(),
            icono = icono,
            code = code,
            isVisible = isVisible,
            isVisibleExpression = isVisibleExpression,
            isGroup = isGroup,

            idWidgetParent = idWidgetParent,
            allowMultiSelection = allowMultiSelection,
            useCommand = useCommand,
            command = command,
            currentId = currentId,
            items = items,

            fiterByParent = fiterByParent,
            parent = parent,
            parentExpression = parentExpression
        )
    }

    /**
     * Creates a GpsScheme with only the shared item fields.
     */
    fun createGpsScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Alguna descripcion",
        icono: String = ""
    ): GpsScheme {
        val idGpsScheme = id ?: UUID.randomUUID().toString()
        val nameGpsScheme = name ?: "String${idGpsScheme}"
        return GpsScheme(
            idGpsScheme,
            nameGpsScheme,
            description,
            SchemaTypes.Gps.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup
        )
    }

    /**
     * Creates an ImageScheme that allows both camera and gallery. maxSize defaults to the string
     * "5", not a number, and is forwarded as Any together with its Expression flag.
     */
    fun createImageScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Alguna descripcion",
        icono: String = "",
        maxSize: Any = "5",
        maxSizeExpression: Boolean = false,
        allowCamera: Boolean = true,
        allowGallery: Boolean = true
    ): ImageScheme {
        val idImageScheme = id ?: UUID.randomUUID().toString()
        val nameImageScheme = name ?: "String${idImageScheme}"
        return ImageScheme(
            idImageScheme,
            nameImageScheme,
            description,
            SchemaTypes.Image.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            maxSize,
            maxSizeExpression,
            allowCamera,
            allowGallery
        )
    }

    /**
     * Creates a NumberScheme with decimals defaulting to 0. BigDecimalUtils.create runs each time
     * a default is used, so every call gets its own values for the minimum 0, the maximum 100 and
     * the default 0.
     */
    fun createNumberScheme(
        id: String? = null,
        name: String? = null,
        description: String = "",
        icono: String = "",
        code: String = "",
        isVisible: Any = true,
        isVisibleExpression: Boolean = false,
        checkMin: Boolean = false,
        minValue: Any = BigDecimalUtils.create(0),
        minValueExpression: Boolean = false,
        checkMax: Boolean = false,
        maxValue: Any = BigDecimalUtils.create(100),
        maxValueExpression: Boolean = false,
        decimals: Int = 0,
        defaultValue: Any = BigDecimalUtils.create(0),
        defaultValueExpression: Boolean = false,
        isCurrency: Boolean = false
    ): NumberScheme {
        val idNumberScheme = id ?: UUID.randomUUID().toString()
        // This factory uses the prefix "Number", so id "n3" gives the name "Numbern3".
        val nameNumberScheme = name ?: "Number${idNumberScheme}"
        // The type label is the literal "Number" and isGroup is always false, since this function
        // cannot set either one.
        return NumberScheme(
            idNumberScheme,
            nameNumberScheme,
            description,
            "Number",
            icono,
            code,
            isVisible,
            isVisibleExpression,
            false,
            checkMin,
            minValue,
            minValueExpression,
            checkMax,
            maxValue,
            maxValueExpression,
            decimals,
            defaultValue,
            defaultValueExpression,
            isCurrency
        )
    }

    /**
     * Creates an InventariosScheme that prevents nesting by default and uses the "SINCAP" name
     * space.
     */
    fun createInventariosScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "InventariosAlguna descripcion",
        icono: String = "",
        preventNested: Boolean = true,
        nameSpace: String = "SINCAP"
    ): InventariosScheme {
        val idInventarios = id ?: UUID.randomUUID().toString()
        val nameInventarios = name ?: "String${idInventarios}"
        // The extra fields go in by position after the shared ones: preventNested, then nameSpace.
        return InventariosScheme(
            idInventarios,
            nameInventarios,
            description,
            SchemaTypes.Barcode.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            preventNested,
            nameSpace,

        )
    }

    /**
     * Creates a PreciosEspaciosScheme for one marca, default 1, with puertas, niveles and frentes
     * each 1 and planograma true. Each of those four is Any with its own Expression flag.
     * createFormSchemeWithDataSources passes here the same marca it puts into its data source
     * name.
     */
    fun createPreciosEspaciosScheme(
        id: String? = null,
        name: String? = null,
        isVisibleExpression: Boolean = false,
        isGroup: Boolean = false,
        isVisible: Any = true,
        code: String = "",
        description: String = "Precios espacios Alguna descripcion",
        icono: String = "",
        marca: Int = 1,
        puertas: Any = 1,
        puertasExpression: Boolean = false,
        niveles: Any = 1,
        nivelesExpression: Boolean = false,
        frentes: Any = 1,
        frentesExpression: Boolean = false,
        planograma: Any = true,
        planogramaExpression: Boolean = false,
        preventNested: Boolean = true,
        nameSpace: String = "LH"
    ): PreciosEspaciosScheme {
        val idPreciosEspacios = id ?: UUID.randomUUID().toString()
        val namePreciosEspacios = name ?: "String${idPreciosEspacios}"
        // preventNested is given by name in its own position, and nameSpace follows by position.
        // The default name space here is "LH", unlike the inventories factory.
        return PreciosEspaciosScheme(
            idPreciosEspacios,
            namePreciosEspacios,
            description,
            SchemaTypes.Barcode.getDescripcion(),
            icono,
            code,
            isVisible,
            isVisibleExpression,
            isGroup,
            marca,
            puertas,
            puertasExpression,
            niveles,
            nivelesExpression,
            frentes,
            frentesExpression,
            planograma,
            planogramaExpression,
            preventNested = preventNested,
            nameSpace
        )
    }
}
