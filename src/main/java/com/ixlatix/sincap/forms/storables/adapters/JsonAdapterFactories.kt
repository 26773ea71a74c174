/*
 * Declares one factory class per stored form value type, each handing the type's Java class and
 * its adapter's constructor reference to SingleTypeJsonAdapterFactory. None of the classes adds
 * members or state, so all behaviour comes from the base class and the named adapters. The list
 * mixes per-field storables, helper types such as barcode results and GPS errors, storables from
 * the preciosespacios subpackage, and ImageValue from the models package. A new storable type
 * needs its own line here, pointing at an adapter named after the type plus JsonAdapter in this
 * package.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.models.values.ImageValue
import com.ixlatix.sincap.forms.storables.BarcodeFormStorable
import com.ixlatix.sincap.forms.storables.BarcodeResultStorable
import com.ixlatix.sincap.forms.storables.BoolFormStorable
import com.ixlatix.sincap.forms.storables.CanvasFormStorable
import com.ixlatix.sincap.forms.storables.CaptureDataStorable
import com.ixlatix.sincap.forms.storables.DateFormStorable
import com.ixlatix.sincap.forms.storables.ExpressionFormStorable
import com.ixlatix.sincap.forms.storables.FormStorable
import com.ixlatix.sincap.forms.storables.GpsErrorStorable
import com.ixlatix.sincap.forms.storables.GpsFormStorable
import com.ixlatix.sincap.forms.storables.GroupFormStorable
import com.ixlatix.sincap.forms.storables.ImageFormStorable
import com.ixlatix.sincap.forms.storables.InventariosFormStorable
import com.ixlatix.sincap.forms.storables.NumberFormStorable
import com.ixlatix.sincap.forms.storables.PreciosEspaciosFormItemStorable
import com.ixlatix.sincap.forms.storables.RepeaterFormStorable
import com.ixlatix.sincap.forms.storables.SelectFormStorable
import com.ixlatix.sincap.forms.storables.StringFormStorable
import com.ixlatix.sincap.forms.storables.TimeFormStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.EspacioStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaProductoStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosDataSourceStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.ProductoStorable
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class BarcodeFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(BarcodeFormStorable::class.java, ::BarcodeFormStorableJsonAdapter)
/**
 * BarcodeResultStorable sits beside BarcodeFormStorable but is a separate type with its own
 * adapter, so a change to one adapter does not carry over to the other.
 */
class BarcodeResultStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(BarcodeResultStorable::class.java, ::BarcodeResultStorableJsonAdapter)
class BoolFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(BoolFormStorable::class.java, ::BoolFormStorableJsonAdapter)
class CanvasFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(CanvasFormStorable::class.java, ::CanvasFormStorableJsonAdapter)
class CaptureDataStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(CaptureDataStorable::class.java, ::CaptureDataStorableJsonAdapter)
class DateFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(DateFormStorable::class.java, ::DateFormStorableJsonAdapter)
/**
 * EspacioStorable is one of six types here from the preciosespacios subpackage, with
 * MarcaProductoStorable, MarcaStorable, PreciosEspaciosDataSourceStorable, PreciosEspaciosStorable
 * and ProductoStorable.
 */
class EspacioStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(EspacioStorable::class.java, ::EspacioStorableJsonAdapter)
class ExpressionFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(ExpressionFormStorable::class.java, ::ExpressionFormStorableJsonAdapter)
class FormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(FormStorable::class.java, ::FormStorableJsonAdapter)
/**
 * GpsErrorStorable gets its own factory apart from GpsFormStorable, so its adapter has to be kept
 * in step separately.
 */
class GpsErrorStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(GpsErrorStorable::class.java, ::GpsErrorStorableJsonAdapter)
class GpsFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(GpsFormStorable::class.java, ::GpsFormStorableJsonAdapter)
class GroupFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(GroupFormStorable::class.java, ::GroupFormStorableJsonAdapter)
class ImageFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(ImageFormStorable::class.java, ::ImageFormStorableJsonAdapter)
/**
 * ImageValue is imported from the models.values package, not the storables one, yet its factory is
 * declared here. ImageValueJsonAdapter is not imported, so it has to live in this package.
 */
class ImageValueJsonAdapterFactory : SingleTypeJsonAdapterFactory(ImageValue::class.java, ::ImageValueJsonAdapter)
class InventariosFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(InventariosFormStorable::class.java, ::InventariosFormStorableJsonAdapter)
class MarcaProductoStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(MarcaProductoStorable::class.java, ::MarcaProductoStorableJsonAdapter)
class MarcaStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(MarcaStorable::class.java, ::MarcaStorableJsonAdapter)
class NumberFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(NumberFormStorable::class.java, ::NumberFormStorableJsonAdapter)
class PreciosEspaciosDataSourceStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(PreciosEspaciosDataSourceStorable::class.java, ::PreciosEspaciosDataSourceStorableJsonAdapter)
/**
 * PreciosEspaciosFormItemStorable, despite its name, comes from the main storables package rather
 * than the preciosespacios subpackage.
 */
class PreciosEspaciosFormItemStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(PreciosEspaciosFormItemStorable::class.java, ::PreciosEspaciosFormItemStorableJsonAdapter)
class PreciosEspaciosStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(PreciosEspaciosStorable::class.java, ::PreciosEspaciosStorableJsonAdapter)
class ProductoStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(ProductoStorable::class.java, ::ProductoStorableJsonAdapter)
class RepeaterFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(RepeaterFormStorable::class.java, ::RepeaterFormStorableJsonAdapter)
class SelectFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(SelectFormStorable::class.java, ::SelectFormStorableJsonAdapter)
class StringFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(StringFormStorable::class.java, ::StringFormStorableJsonAdapter)
class TimeFormStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(TimeFormStorable::class.java, ::TimeFormStorableJsonAdapter)
