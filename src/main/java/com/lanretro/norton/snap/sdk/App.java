/*
 * Base Application that makes a FeatureController in onCreate. Subclasses call initFeatures, then
 * startFeatures, only after super.onCreate has run, since the controller is null before that.
 * Configuration changes are passed on to every loaded feature.
 */
package com.lanretro.norton.snap.sdk;

import android.app.Application;
import android.content.res.Configuration;

public abstract class App extends Application {


    private FeatureController featureController;

    protected final void initFeatures(){
        featureController.initFeatures();
    }

    protected final void startFeatures(){
        featureController.dispatchStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        featureController.dispatchConfigChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        featureController=new FeatureController(this);
    }


}
