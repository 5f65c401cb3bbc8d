package com.meldelio.listener;

import com.lanretro.log.Logger;

import java.util.Arrays;

/**
 * Stand-in for the Meldelio SDK's listener (outside code that can't be had): logs each lifecycle
 * event that the hub hands it.
 */
public class LifecycleListener {

    public void onEvent(Object target, String event, Object[] args) {
        Logger.debug("Meldelio", target.getClass().getName() + "." + event
                + (args == null ? "" : Arrays.toString(args)));
    }
}
