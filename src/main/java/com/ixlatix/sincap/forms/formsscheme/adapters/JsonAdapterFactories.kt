/*
 * Declares one small factory class per form-scheme model type, each passing the model's Java class
 * and a way to build its adapter to SingleTypeJsonAdapterFactory, which does all the work. The
 * classes keep no state and take no constructor arguments. The adapter constructor references are
 * unqualified and not imported, so each adapter lives in this same package. A scheme type without
 * a line here gets no adapter from this file.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.BarcodeScheme
import com.ixlatix.sincap.forms.formsscheme.BoolScheme
import com.ixlatix.sincap.forms.formsscheme.CanvasScheme
import com.ixlatix.sincap.forms.formsscheme.DateScheme
import com.ixlatix.sincap.forms.formsscheme.ExpressionScheme
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.formsscheme.GpsScheme
import com.ixlatix.sincap.forms.formsscheme.GroupScheme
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
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class BarcodeSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(BarcodeScheme::class.java, ::BarcodeSchemeJsonAdapter)
class BoolSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(BoolScheme::class.java, ::BoolSchemeJsonAdapter)
class CanvasSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(CanvasScheme::class.java, ::CanvasSchemeJsonAdapter)
/**
 * DataSourceParameterScheme and DataSourceScheme come from the datasource subpackage rather than
 * formsscheme itself, but they are registered alongside the field schemes.
 */
class DataSourceParameterSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(DataSourceParameterScheme::class.java, ::DataSourceParameterSchemeJsonAdapter)
class DataSourceSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(DataSourceScheme::class.java, ::DataSourceSchemeJsonAdapter)
class DateSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(DateScheme::class.java, ::DateSchemeJsonAdapter)
class ExpressionSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(ExpressionScheme::class.java, ::ExpressionSchemeJsonAdapter)
class FormSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(FormScheme::class.java, ::FormSchemeJsonAdapter)
class GpsSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(GpsScheme::class.java, ::GpsSchemeJsonAdapter)
class GroupSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(GroupScheme::class.java, ::GroupSchemeJsonAdapter)
class ImageSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(ImageScheme::class.java, ::ImageSchemeJsonAdapter)
class InventariosSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(InventariosScheme::class.java, ::InventariosSchemeJsonAdapter)
class NumberSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(NumberScheme::class.java, ::NumberSchemeJsonAdapter)
class PreciosEspaciosSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(PreciosEspaciosScheme::class.java, ::PreciosEspaciosSchemeJsonAdapter)
class RepeatSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(RepeatScheme::class.java, ::RepeatSchemeJsonAdapter)
/**
 * Unlike its neighbours, this one passes a lambda instead of a constructor reference, so
 * SchemaTypesAdapter is built with no arguments whatever the base class supplies. Its name also
 * drops the Json word the others use, which matters when searching for it.
 */
class SchemaTypesAdapterFactory : SingleTypeJsonAdapterFactory(SchemaTypes::class.java, { SchemaTypesAdapter() })
/**
 * SelectItem is an element type rather than a scheme, yet it gets its own factory like the schemes
 * do.
 */
class SelectItemJsonAdapterFactory : SingleTypeJsonAdapterFactory(SelectItem::class.java, ::SelectItemJsonAdapter)
class SelectSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(SelectScheme::class.java, ::SelectSchemeJsonAdapter)
class StringSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(StringScheme::class.java, ::StringSchemeJsonAdapter)
class TimeSchemeJsonAdapterFactory : SingleTypeJsonAdapterFactory(TimeScheme::class.java, ::TimeSchemeJsonAdapter)
