package com.facebook.oxygen.common.executors.serial;

import com.google.common.util.concurrent.s;

/** A {@link SerialExecutorService} that also implements Guava's {@link s} executor interface. */
public interface SerialListeningExecutorService extends SerialExecutorService, s {}
