/*
 * Passes every uncaught exception straight on to the default handler that was installed when this
 * instance was created.
 */
package com.alnemex.app.Configuration;

public final class CustomCrashHandler implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    public void uncaughtException(Thread thread, Throwable throwable)
    {
        handler.uncaughtException(thread, throwable);
    }
}
