package com.facebook.oxygen.common.executors.serial;

import com.google.common.util.concurrent.ListeningExecutorService;

/** A {@link SerialExecutorService} that also implements Guava's {@link ListeningExecutorService} executor interface. */
public interface SerialListeningExecutorService extends SerialExecutorService, ListeningExecutorService {}
