/*
 * Contract for a state-controlled object that downloads a new version from a path and reports the
 * result.
 */
package com.ixlatix.sincap.services.download

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IDownloadService : IStateControlledObject {

    fun downloadNewVersion(apkPath: String, logSource: ILogSource): DownloadNewVersionResult
}
