/*
 * Receives a successful brief response from Volley and forwards it to the callback on the main
 * thread through a SuccessNotifier, carrying the url, user agent and loader stored here.
 */
package com.lanretro.brief;

import com.android.volley.Response;

class BriefResponseListener implements Response.Listener {

    final BriefLoader owner;
    String url, userAgent;
    BriefLoader loader;
    BriefCallback callback;

    BriefResponseListener(BriefLoader owner, String url, String userAgent, BriefLoader loader, BriefCallback callback) {
        this.owner = owner;
        this.url = url;
        this.userAgent = userAgent;
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        // A StringRequest delivers a String, so the cast holds for requests built by BriefLoader.
        deliverResponse((String) response);
    }

    public void deliverResponse(String response) {
        // owner.handler is set in BriefLoader's constructor before the request is queued.
        this.owner.handler.post(new SuccessNotifier(this, response));
    }
}
