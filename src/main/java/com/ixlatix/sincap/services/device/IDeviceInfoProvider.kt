/*
 * Contract for a state-controlled object that returns a device identifier string.
 */
package com.ixlatix.sincap.services.device

import com.ixlatix.sincap.services.store.IStateControlledObject

interface IDeviceInfoProvider : IStateControlledObject {

    fun getDeviceId(): String
}
