package com.lanretro.brief;

import com.a.a.a.o;
import com.a.a.v;

import java.util.HashMap;
import java.util.Map;

/**
 * Request whose only extra header is the caller's user agent.
 */
class BriefRequest extends o {

    final BriefLoader loader;

    private String userAgent;

    public BriefRequest(BriefLoader loader, int method, String url, v listener,
            BriefErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.loader = loader;
    }

    @Override
    public com.a.a.o a(Object response) {
        return super.a(response);
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Map g() {
        // Returns a new map on each call. The value is null if setUserAgent was never called.
        Map headers = new HashMap();
        headers.put("User-Agent", this.userAgent);
        return headers;
    }

}
