/*
 * Refreshes the service PingHelper on every broadcast it receives, after passing the call to
 * MeldelioAspect. The intent's action is not checked, and a failing refresh is recorded rather
 * than rethrown.
 */
package com.lanretro.mobilesecurity.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldelio.aspects.MeldelioAspect;
import com.lanretro.mobilesecurity.ping.PingHelper;
import com.lanretro.norton.snap.Base_Activity;

public class TimeChangedReceiver extends BroadcastReceiver {
    private static final JoinPoint.StaticPart onReceivePart;

    @Override
    public void onReceive(Context context, Intent intent) {
        JoinPoint joinPoint = Factory.makeJP(onReceivePart, this, this, context, intent);
        MeldelioAspect.aspectOf();
        // aspectOf is called only for its check. If the aspect failed to initialise, it throws
        // NoAspectBoundException, and neither the advice nor the refresh runs.
        MeldelioAspect.invokeAdvice(onReceivePart, joinPoint);
        try {
            // Only Exception is caught, so an Error from refresh still leaves onReceive.
            PingHelper.refresh(context);
        } catch (Exception e) {
            Base_Activity.recordException(e);
        }
    }

    static {
        Factory jpf = new Factory("TimeChangedReceiver.java", TimeChangedReceiver.class);
        onReceivePart = jpf.makeSJP("method-execution", jpf.makeMethodSig("1-onReceive-com.lanretro.mobilesecurity.service.TimeChangedReceiver-android.content.Context:android.content.Intent:-context:intent:--void-"), 37);
    }
}
