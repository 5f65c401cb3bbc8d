package com.lanretro.norton.snap;

import java.util.HashMap;
import java.util.Map;

/**
 * Each result is handed out once: takeResult removes it, and an unknown key gives null.
 */
class BarcodeResultCache
{
    private Map results;

    {
        this.results = new HashMap(1);
    }

    com.google.zxing.client.android.result.ResultHandler takeResult(final String s) {
        return (com.google.zxing.client.android.result.ResultHandler) this.results.remove(s);
    }

    void putResult(final String s, final com.google.zxing.client.android.result.ResultHandler result) {
        this.results.put(s, result);
    }
}
