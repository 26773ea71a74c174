/*
 * Exposes the download, base and store folders, plus their loading state.
 */
package com.ixlatix.sincap.services.store

import java.io.File

interface IStoreUtils : IStateControlledObject {
    val downloadPath : File
    val baseFolder : File
    val storeFolder : File
}
