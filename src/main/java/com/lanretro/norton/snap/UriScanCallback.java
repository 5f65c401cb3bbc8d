/*
 * Receives the BriefLoader outcome for a UriPostScanHandler query. A successful response is stored
 * in the shared reputation cache and then parsed. On failure, dialog 4 is shown when the error is
 * empty or mentions UnknownHostException, and dialog 5 is shown for any other error.
 */
package com.lanretro.norton.snap;

import android.text.TextUtils;

import com.lanretro.brief.BriefLoader;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

class UriScanCallback implements com.lanretro.brief.BriefCallback {

    final UriPostScanHandler handler;

    UriScanCallback(final UriPostScanHandler handler) {
        this.handler = handler;
    }

    public void onSuccess(final BriefLoader briefLoader, final String url, final String userAgent, final String response) {
        AppComponents.getInstance().getCache().cacheResponse(response);
        this.handler.parseResponse(response);
    }

    public void onFailure(final BriefLoader briefLoader, final String url, final String userAgent, final String error) {
        // Rating 5 is queued on every failure, before the dialog type is chosen.
        TelemetryReporter.queueUrlRating(this.handler.context, url, 5, 1);
        if (!TextUtils.isEmpty(error) && error.indexOf("java.net.UnknownHostException") == -1) {
            this.handler.showResultDialog(5);
            return;
        }
        this.handler.showResultDialog(4);
    }
}
