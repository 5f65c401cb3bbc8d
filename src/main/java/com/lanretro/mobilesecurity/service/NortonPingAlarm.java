/*
 * Handles a broadcast by first passing the call to MeldelioAspect. It then switches the service
 * PingHelper off, schedules it again and fires a ping through the SDK PingHelper. Any failure in
 * those three steps is recorded, and the helper is refreshed last in every case.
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

public class NortonPingAlarm extends BroadcastReceiver {
    /**
     * Describes onReceive. It is built once in the static block and paired with each call's
     * arguments to form the join point.
     */
    private static final JoinPoint.StaticPart onReceivePart;

    @Override
    public void onReceive(Context context, Intent intent) {
        JoinPoint joinPoint = Factory.makeJP(onReceivePart, this, this, context, intent);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(onReceivePart, joinPoint);
        try {
            PingHelper.setEnabled(context, false);
            PingHelper.schedule(context);
            com.lanretro.norton.snap.sdk.PingHelper.triggerPing(context, false, false);
        } catch (Throwable t) {
            // Any Throwable, Errors included, is wrapped in an Exception and recorded, so nothing
            // from this block escapes onReceive.
            Base_Activity.recordException(new Exception(t));
        }
        // This call sits outside the try, so it runs even when the steps above fail. Its own
        // exceptions are not caught.
        PingHelper.refresh(context);
    }

    static {
        Factory jpf = new Factory("NortonPingAlarm.java", NortonPingAlarm.class);
        onReceivePart = jpf.makeSJP("method-execution", jpf.makeMethodSig("1-onReceive-com.lanretro.mobilesecurity.service.NortonPingAlarm-android.content.Context:android.content.Intent:-context:intent:--void-"), 29);
    }
}
