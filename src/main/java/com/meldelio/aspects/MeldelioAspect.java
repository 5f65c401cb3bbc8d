/*
 * Creates one instance when the class loads and forwards join points to ActivityInterceptor.
 * Receivers call aspectOf before invokeAdvice, so an initialisation failure stops them early.
 */
package com.meldelio.aspects;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

import com.meldelio.model.activity.ActivityInterceptor;

public class MeldelioAspect {
    /**
     * Set only when the constructor throws during class loading. It becomes the cause of the
     * NoAspectBoundException from aspectOf.
     */
    private static Throwable initFailure;
    public static MeldelioAspect instance;

    static {
        try {
            instance = new MeldelioAspect();
        } catch (Throwable e) {
            initFailure = e;
        }
    }

    public static void invokeAdvice(JoinPoint.StaticPart staticPart, JoinPoint joinPoint) {
        // Passes on only the target object, the method name from the signature and the arguments.
        ActivityInterceptor.intercept(joinPoint.getThis(), staticPart.getSignature().getName(), joinPoint.getArgs());
    }

    public static MeldelioAspect aspectOf() {
        if (instance != null) {
            return instance;
        }
        throw new NoAspectBoundException("com_meldelio_aspects_MeldelioAspect", initFailure);
    }
}
