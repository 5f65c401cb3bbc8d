/*
 * Runnable posted to the main thread that reports a failure message to the listener's callback,
 * along with the listener's url, user agent and loader.
 */
package com.lanretro.brief;

class ErrorNotifier implements Runnable {

    final BriefErrorListener listener;
    final String message;

    ErrorNotifier(BriefErrorListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        this.listener.callback.onFailure(this.listener.loader, this.listener.url, this.listener.userAgent, this.message);
    }
}
