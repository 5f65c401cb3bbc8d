/*
 * Only writes an info line under the ScanEvents tag when a scan has been handled.
 */
package com.lanretro.norton.snap;

import com.lanretro.log.Logger;

/**
 * Scan events that the capture screen reports.
 */
class ScanEvents {

    static void onScanHandled() {
        Logger.info("ScanEvents", "Scan handled");
    }
}
