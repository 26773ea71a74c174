/*
 * Declares installing an APK from a file path, logging through a caller-supplied log source.
 */
package com.ixlatix.sincap.services.install

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IInstallService : IStateControlledObject {
    fun installApk(apkPath: String, logSource: ILogSource)
}
