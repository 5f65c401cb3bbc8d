/*
 * Base for loaded features, holding a started flag and a configuration hook.
 */
package com.lanretro.norton.snap.sdk;

import android.content.res.Configuration;

public abstract class Feature {

    private boolean started;

    public void markStarted(){
        started=true;
    }
    public void onConfigChanged(Configuration config){}

}
