/*
 * Wraps another uncaught-exception handler so that each crash is first logged with its throwable
 * and then handed to the wrapped handler.
 */
package com.ixtafen.lib.sdk.callback;

import com.ixtafen.lib.log.IxtafenLog;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler delegate;

    public CrashReportHandler(Thread.UncaughtExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        IxtafenLog.e("发生崩溃", throwable);
        // The delegate is called after logging, so the crash still reaches the handler that was
        // wrapped.
        delegate.uncaughtException(thread, throwable);
    }
}
