/*
 * Pairs InventarioItemStorable's class with the InventarioItemStorableJsonAdapter constructor,
 * handed as a function reference to SingleTypeJsonAdapterFactory.
 */
package unnamed

import com.ixlatix.sincap.forms.storables.InventarioItemStorable
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class InventarioItemStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(InventarioItemStorable::class.java, ::InventarioItemStorableJsonAdapter)
