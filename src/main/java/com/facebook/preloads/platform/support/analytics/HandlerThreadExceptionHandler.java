/*
 * Sends uncaught throwables from factory-made handler threads to that factory's error reporter
 * under a fixed category name; the thread argument is not used.
 */
package com.facebook.preloads.platform.support.analytics;

class HandlerThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    final Analytics2HandlerThreadFactory factory;

    HandlerThreadExceptionHandler(Analytics2HandlerThreadFactory factory) {
        this.factory = factory;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
       factory.errorReporter.get().reportException("Analytics2HandlerThreadFactory", throwable);
    }
}
