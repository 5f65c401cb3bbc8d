/*
 * Reports each application lifecycle callback to ActivityInterceptor under its own name, then
 * hands it to the framework implementation. Before reporting, onCreate initialises ApplicationHub
 * with this application and registers a LifecycleListener.
 */
package com.meldelio.model;

import android.app.Application;
import android.content.res.Configuration;

import com.meldelio.listener.LifecycleListener;
import com.meldelio.model.activity.ActivityInterceptor;
import org.lifecycle.ApplicationHub;

public class MeldelioApplication extends Application {
    @Override
    public void onConfigurationChanged(Configuration config) {
        // The configuration goes as a one-element argument array. Callbacks without parameters
        // pass null instead.
        ActivityInterceptor.intercept(this, "onConfigurationChanged", new Object[]{config});
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate() {
        ApplicationHub.init(this);
        ApplicationHub.getInstance().register(new LifecycleListener());
        ActivityInterceptor.intercept(this, "onCreate", null);
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        ActivityInterceptor.intercept(this, "onLowMemory", null);
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        ActivityInterceptor.intercept(this, "onTerminate", null);
        super.onTerminate();
    }
}
