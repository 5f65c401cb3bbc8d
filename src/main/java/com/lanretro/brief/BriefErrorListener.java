/*
 * Handles a failed brief request by logging the error message and passing it, with the stored url,
 * user agent and loader, to the callback's onFailure.
 */
package com.lanretro.brief;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class BriefErrorListener implements Response.ErrorListener {

    final BriefLoader owner;
    String url, userAgent;
    BriefLoader loader;

    BriefCallback callback;

    BriefErrorListener(BriefLoader owner, String url, String userAgent, BriefLoader loader, BriefCallback callback) {
        this.owner = owner;
        this.url = url;
        this.userAgent = userAgent;
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String message = error.getMessage();
        VolleyLog.e(BriefLoader.TAG, "Error: " + message);
        // Posting to the owner's main-looper handler makes onFailure run on the main thread;
        // message can be null when the error carries none.
        this.owner.handler.post(new ErrorNotifier(this, message));
    }
}
