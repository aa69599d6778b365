package com.facebook.oxygen.common.executors.serial;

import java.util.concurrent.ExecutorService;

/** A SerialExecutorService is an ExecutorService that only allows for one worker at one time. */
public interface SerialExecutorService extends ExecutorService {}
