package org.lifecycle;

import android.app.Application;

import com.meldelio.listener.LifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Meldelio SDK's lifecycle hub (outside code that can't be had): holds the
 * listeners that receive each intercepted event.
 */
public class ApplicationHub {

    private static ApplicationHub instance;

    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();

    public static synchronized void init(Application application) {
        instance = new ApplicationHub();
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
