/*
 * Installed as an uncaught-exception handler, it records the failure, wrapping any Throwable that
 * is not an Exception, then passes it on to the handler captured when it was built.
 */
package com.lanretro.norton.snap;

/**
 * Records an uncaught exception's stack trace through Base_Activity.recordException, then hands the
 * exception on to the default handler that was in place before this one.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler
{
    final Thread.UncaughtExceptionHandler previous;

    CrashHandler() {
        // The handler in place at construction is kept; if there is none, the crash is only
        // recorded.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        Base_Activity.recordException(throwable instanceof Exception ? (Exception) throwable
                : new Exception(throwable));
        if (this.previous != null) {
            this.previous.uncaughtException(thread, throwable);
        }
    }
}
