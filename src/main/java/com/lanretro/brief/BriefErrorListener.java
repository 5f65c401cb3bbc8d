package com.lanretro.brief;

import com.a.a.aa;
import com.a.a.ab;
import com.a.a.u;

/**
 * Logs the failure, then posts the message to the loader's main-looper handler so onFailure runs
 * on the main thread.
 */
class BriefErrorListener implements u {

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
    public void a(aa error) {
        String message = error.getMessage();
        ab.b(BriefLoader.TAG, "Error: " + message);
        this.owner.handler.post(new ErrorNotifier(this, message));
    }
}
