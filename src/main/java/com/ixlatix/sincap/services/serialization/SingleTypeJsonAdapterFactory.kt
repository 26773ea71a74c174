package com.ixlatix.sincap.services.serialization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Base of every XxxJsonAdapterFactory that MoshiFactory registers: it answers only for [type]
 * itself, without qualifier annotations, and null for anything else. As Moshi does for a generated
 * adapter, the adapter is wrapped in nullSafe(), so a JSON null reads and writes as null.
 */
open class SingleTypeJsonAdapterFactory(
    private val type: Class<*>,
    private val createAdapter: (Moshi) -> JsonAdapter<*>,
) : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
        if (type == this.type && annotations.isEmpty()) createAdapter(moshi).nullSafe() else null
}
