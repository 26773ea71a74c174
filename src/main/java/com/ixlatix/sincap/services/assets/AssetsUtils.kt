/*
 * Reads a whole asset file from the app's Android context into a string and reports itself as
 * already loaded.
 */
package com.ixlatix.sincap.services.assets

import android.content.Context
import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class AssetsUtils(val context: Context) : IAssetsUtils {

    /**
     * The getter builds a new flow holding true on every access, so the state reads as loaded from
     * the start and never changes.
     */
    override val isStateLoaded: StateFlow<Boolean> get() = MutableStateFlow(true)

    override fun loadJsFromAssets(fileName: String, logSource: ILogSource): String = try {
        context.assets.open(fileName).use { inputStream ->
            val reader = BufferedReader(InputStreamReader(inputStream))
            reader.readText()
        }
    } catch (excp: Exception) {
        logSource.error("Error loading $fileName file from assets:", excp)
        throw excp
    }
}
