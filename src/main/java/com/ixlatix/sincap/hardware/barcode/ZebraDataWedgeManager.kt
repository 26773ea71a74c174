/*
 * Receives scan broadcasts for a fixed action and passes each non-empty barcode to one registered
 * callback as a BarcodeResult. A string ID tracks which caller owns the registration. Registering
 * under a new ID first drops the receiver held for the old ID, so only one registration exists at
 * a time. Unregistering takes effect only for the ID currently held.
 */
package com.ixlatix.sincap.hardware.barcode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixlatix.sincap.forms.models.values.BarcodeResult

class ZebraDataWedgeManager(private val context: Context) {
    private val logSourceName = javaClass.simpleName
    private var scanCallback: ((BarcodeResult) -> Unit)? = null
    private var isRegistered = false
    private var idRegisteredCallback = ""

    // DataWedge intent action and extras
    companion object {
        const val DATAWEDGE_DATA_STRING = "com.symbol.datawedge.data_string"
        const val DATAWEDGE_LABEL_TYPE = "com.symbol.datawedge.label_type"
        const val DATAWEDGE_LABEL_SOURCE = "com.symbol.datawedge.source"
        const val DATAWEDGE_SCAN_ACTION = "com.ixlatix.sincap.SCAN"
    }

    /**
     * Registers the DataWedge scan receiver for the given callback ID,
     * replacing any receiver registered for a different ID
     * @param callback Function to call with the scan result
     */
    fun registerForScanEvents(idCallback: String, callback: (BarcodeResult) -> Unit) {
        // The receiver is unregistered only when one is actually held, because unregistering an
        // unregistered receiver throws.
        if (idRegisteredCallback != idCallback) {
            if (isRegistered) {
                unregisterScanEvents(idRegisteredCallback)
            }
        }
        // Registering again with the ID already held does nothing, so the first callback given for
        // that ID stays in use.
        if (idRegisteredCallback != idCallback) {
            Log.d(logSourceName, "Registering to DataWedge scans for callback ID $idCallback")
            scanCallback = callback

            val scanFilter = IntentFilter().apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addAction(DATAWEDGE_SCAN_ACTION)
            }

            // Register receiver
            ContextCompat.registerReceiver(context, scanReceiver, scanFilter, ContextCompat.RECEIVER_EXPORTED)

            isRegistered = true
            idRegisteredCallback = idCallback
        }
    }

    fun unregisterScanEvents(idCallback: String) {
        Log.d(logSourceName, "Unregistering to DataWedge scans for callback ID $idCallback")
        // A call with any other ID leaves the current receiver and callback in place, so a stale
        // owner cannot cancel a newer registration.
        if (idRegisteredCallback == idCallback) {
            context.unregisterReceiver(scanReceiver)
            isRegistered = false
            scanCallback = null
            idRegisteredCallback = ""
        }
    }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(logSourceName, "Received intent: ${intent.action}")
            intent.extras?.keySet()?.forEach {
                Log.d(logSourceName, "Extra: $it = ${intent.extras?.get(it)}")
            }
            // Missing label type or source extras become empty strings rather than null.
            if (intent.hasExtra(DATAWEDGE_DATA_STRING)) {
                val barcodeData = intent.getStringExtra(DATAWEDGE_DATA_STRING) ?: ""
                val labelType = intent.getStringExtra(DATAWEDGE_LABEL_TYPE) ?: ""
                val source = intent.getStringExtra(DATAWEDGE_LABEL_SOURCE) ?: ""

                Log.d(logSourceName, "Barcode data: $barcodeData, type: $labelType, source: $source")

                // A scan with empty data is logged but not forwarded, and nothing is forwarded
                // while no callback is set.
                if (barcodeData.isNotEmpty()) {
                    scanCallback?.invoke(
                        BarcodeResult(
                            rawValue = barcodeData,
                            format = labelType,
                            type = "HARDWARE_SCAN $source"
                        )
                    )
                }
            }
        }
    }
}
