/*
 * Keeps one instance per type name in a concurrent map; saving refuses a name already present, and
 * lookup uses the class name of the reified type.
 */
package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceAlreadyAddedException
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException

import java.util.concurrent.ConcurrentHashMap

class SingletonContainer {
    val logPrefix = "[SingletonContainer]"

    val instances: MutableMap<String, Any> = ConcurrentHashMap()

    @Throws(InstanceAlreadyAddedException::class)
    fun saveInstance(instance: Any, typeName: String?) {
        // With no explicit name, the key is the instance's runtime class name, which may differ
        // from the interface name that getInstance later looks up.
        val name = typeName ?: instance.javaClass.name

        if (instances.containsKey(name)) {
            throw InstanceAlreadyAddedException("Instance with $name is already added ")
        }
        instances.put(name, instance)
    }

    @Throws(InstanceNotFoundException::class)
    inline fun <reified T> getInstance(): T {
        val name = T::class.java.name
        // A type that was never saved, or was saved under a different name, ends in
        // InstanceNotFoundException.
        if (instances.containsKey(name)) {
            return instances[name] as T
        } else {
            throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $name")
        }
    }
}
