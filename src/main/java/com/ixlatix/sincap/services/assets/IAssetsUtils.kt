/*
 * Declares loading a named asset's text, on top of the state-controlled object contract.
 */
package com.ixlatix.sincap.services.assets

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IAssetsUtils : IStateControlledObject {
    fun loadJsFromAssets(fileName: String, logSource: ILogSource): String
}
