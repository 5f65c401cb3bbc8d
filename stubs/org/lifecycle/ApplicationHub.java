package org.lifecycle;

import android.app.Application;

import com.meldelio.listener.LifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Meldelio SDK's lifecycle hub (outside code that can't be had): holds the
 * application and the listeners that receive each intercepted event.
 */
public class ApplicationHub {

    private static ApplicationHub instance;

    private final Application application;
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();

    private ApplicationHub(Application application) {
        this.application = application;
    }

    public static synchronized void init(Application application) {
        instance = new ApplicationHub(application);
    }

    public static synchronized ApplicationHub getInstance() {
        return instance;
    }

    public void register(LifecycleListener listener) {
        listeners.add(listener);
    }

    public List<LifecycleListener> getListeners() {
        return listeners;
    }
}
