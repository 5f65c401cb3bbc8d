/*
 * A Volley string request that sends a caller-set User-Agent header and keeps a reference to its
 * loader.
 */
package com.lanretro.brief;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class BriefRequest extends StringRequest {

    final BriefLoader loader;

    private String userAgent;

    public BriefRequest(BriefLoader loader, int method, String url, Response.Listener listener,
            BriefErrorListener errorListener) {
        // method is a Volley method code; BriefLoader passes 0, which is GET.
        super(method, url, listener, errorListener);
        this.loader = loader;
    }

    @Override
    public Request setTag(Object tag) {
        return super.setTag(tag);
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Replaces any default headers with a single User-Agent entry, so setUserAgent must be called
     * before the request is queued.
     */
    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("User-Agent", this.userAgent);
        return headers;
    }

}
