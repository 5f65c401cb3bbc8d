/*
 * Stores scan result handlers under string keys. takeResult removes an entry as it reads it, so
 * each stored result is returned once and a second take with that key yields null.
 */
package com.lanretro.norton.snap;

import com.google.zxing.client.android.result.ResultHandler;

import java.util.HashMap;
import java.util.Map;

class BarcodeResultCache
{
    private Map results;

    {
        this.results = new HashMap(1);
    }

    ResultHandler takeResult(final String key) {
        return (ResultHandler) this.results.remove(key);
    }

    void putResult(final String key, final ResultHandler result) {
        this.results.put(key, result);
    }
}
