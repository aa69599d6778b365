/*
 * Creates handler threads for the analytics logger. The base factory builds each thread, and then
 * the thread gets an uncaught exception handler that sends failures to the injected error
 * reporter. One handler instance, made when the factory is constructed, is shared by every thread
 * this factory creates.
 */
package com.facebook.preloads.platform.support.analytics;

import android.content.Context;
import android.os.HandlerThread;

import com.facebook.analytics2.logger.interfaces.DefaultHandlerThreadFactory;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.thread.HandlerThreadUtil;

/**
 * Overrides the base implementation so that we can specify a custom uncaught exception handler which reports errors via our ErrorReporter.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class Analytics2HandlerThreadFactory extends DefaultHandlerThreadFactory {

    /**
     * Package-visible so HandlerThreadExceptionHandler can read it; the reporter is taken from the
     * provider only when an exception is reported.
     */
    InjectProvider<ErrorReporter3> errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler =  new HandlerThreadExceptionHandler(this);

    public Analytics2HandlerThreadFactory(Context context) {
        super(context);
    }

    @Override
    public HandlerThread createHandlerThread(String name, int priority) {
        HandlerThread handlerThread = super.createHandlerThread(name, priority);
        return HandlerThreadUtil.withExceptionHandler(handlerThread, uncaughtExceptionHandler);
    }
}
