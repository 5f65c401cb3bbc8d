package com.meldelio.model.activity;

import com.meldelio.listener.LifecycleListener;

import org.lifecycle.ApplicationHub;

/**
 * Stand-in for the Meldelio SDK's interceptor (outside code that can't be had): hands each event
 * to the hub's listeners when a hub exists.
 */
public class ActivityInterceptor {

    public static void intercept(Object target, String event, Object[] args) {
        ApplicationHub hub = ApplicationHub.getInstance();
        if (hub == null) {
            return;
        }
        for (LifecycleListener listener : hub.getListeners()) {
            listener.onEvent(target, event, args);
        }
    }
}
