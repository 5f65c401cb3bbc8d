/*
 * Runnable posted to the main thread that hands the response body to the callback's onSuccess,
 * with the listener's url, user agent and loader.
 */
package com.lanretro.brief;

class SuccessNotifier implements Runnable {

    final BriefResponseListener listener;
    final String response;

    SuccessNotifier(BriefResponseListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        this.listener.callback.onSuccess(this.listener.loader, this.listener.url, this.listener.userAgent, this.response);
    }
}
