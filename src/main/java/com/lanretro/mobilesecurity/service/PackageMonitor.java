/*
 * Reacts to package broadcasts whose data is a package URI. When the replaced package is this app
 * itself, it resets the upgrade flag, sends a ping through the SDK PingHelper and re-enables the
 * service PingHelper. Each call is first passed to MeldelioAspect, and other packages or actions
 * change nothing.
 */
package com.lanretro.mobilesecurity.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldelio.aspects.MeldelioAspect;
import com.lanretro.mobilesecurity.ping.PingHelper;
import com.lanretro.norton.snap.sdk.NortonPing;

public class PackageMonitor extends BroadcastReceiver {
    private static final JoinPoint.StaticPart onReceivePart;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        JoinPoint joinPoint = Factory.makeJP(onReceivePart, this, this, ctx, intent);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(onReceivePart, joinPoint);
        // Only data of the form "package:<name>" is handled. Any other data falls through to the
        // assert, which fires only when assertions are enabled. Otherwise the method just ends.
        if (intent.getDataString().startsWith("package:")) {
            // "package:" is eight characters, so "package:com.example.app" yields
            // "com.example.app".
            String pkg = intent.getDataString().substring(8);
            // Both conditions must hold. Another app's replacement, or any other action for this
            // app, returns without side effects.
            if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED") && ctx.getPackageName().equals(pkg)) {
                Log.v("PackageMonitor", "send replace installation ping.");
                NortonPing.resetUpgradeFlag(ctx);
                com.lanretro.norton.snap.sdk.PingHelper.triggerPing(ctx, false, true);
                PingHelper.setEnabled(ctx, true);
                return;
            }
            return;
        }
        // The intent data is expected to be a package URI
        assert false;
    }

    static {
        Factory jpf = new Factory("PackageMonitor.java", PackageMonitor.class);
        onReceivePart = jpf.makeSJP("method-execution", jpf.makeMethodSig("1-onReceive-com.lanretro.mobilesecurity.service.PackageMonitor-android.content.Context:android.content.Intent:-ctx:intent:--void-"), 37);
    }
}
